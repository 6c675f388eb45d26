package com.pelvovel.pdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.pelvovel.pdr.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout wLinearLayoutSync = findViewById(R.id.ll_main_sync);
        wLinearLayoutSync.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, SyncActivity.class)));
        Intent intent = new Intent(MainActivity.this, MapsActivity.class);
        LinearLayout wLinearLayoutName = findViewById(R.id.ll_main_map);
        wLinearLayoutName.setOnClickListener(view -> startActivity(intent));
        LinearLayout wLinearLayoutAtend = findViewById(R.id.ll_main_posts);
        wLinearLayoutAtend.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, PostListActivity.class)));
        LinearLayout wLinearLayoutExit = findViewById(R.id.ll_main_setting);
        wLinearLayoutExit.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, BluetoothActivity.class)));

    }
}
