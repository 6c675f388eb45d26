/*
 * Home screen with four tiles. Each tile only starts another activity: sync, map, post list and
 * settings. The screen holds no state and takes no results back.
 */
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
        LinearLayout wLinearLayoutMap = findViewById(R.id.ll_main_map);
        wLinearLayoutMap.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, MapsActivity.class)));
        LinearLayout wLinearLayoutPosts = findViewById(R.id.ll_main_posts);
        wLinearLayoutPosts.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, PostListActivity.class)));
        // The settings tile opens BluetoothActivity.
        LinearLayout wLinearLayoutSetting = findViewById(R.id.ll_main_setting);
        wLinearLayoutSetting.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, BluetoothActivity.class)));

    }
}
