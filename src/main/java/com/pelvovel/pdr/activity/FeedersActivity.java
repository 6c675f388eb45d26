/*
 * Lists the feeders of one post, lets the user delete them, and opens FeederActivity to add a new
 * one. onCreate loads the post's feeders, seeding two default feeders when the post has none, and
 * wires the adapter's delete callback to a confirmation dialog. When FeederActivity returns
 * RESULT_OK for request 101, the list is reloaded from the database.
 */
package com.pelvovel.pdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.adapter.FeedersAdapter;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.FeederModel;
import com.pelvovel.pdr.view.DialogDelete;

import java.util.ArrayList;
import java.util.UUID;

public class FeedersActivity extends AppCompatActivity {

    FeedersAdapter adapter;
    ArrayList<FeederModel> items;
    DbData dbData;
    String postId;
    /**
     * Both values come from the launching intent and are forwarded to FeederActivity.
     */
    int postCapacity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeders);

        findViewById(R.id.ll_back).setOnClickListener((View v) -> {
            onBackPressed();
        });

        RecyclerView rv = findViewById(R.id.rv_feeders);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(mLayoutManager);

        postId = getIntent().getExtras().getString("postId");
        postCapacity = getIntent().getExtras().getInt("postCapacity");

        dbData = new DbData(this);
        items = dbData.getFeeders(postId);

        // A post without feeders gets two default feeders with empty code and address and zero
        // cables, then the list is read again so they appear.
        if(items.size() == 0) {
            dbData.insertFeeder(UUID.randomUUID().toString(), postId, "ورودی", "", "", 0);
            dbData.insertFeeder(UUID.randomUUID().toString(), postId, "روشنایی", "", "", 0);
            items = dbData.getFeeders(postId);
        }

        // Confirming deletes the feeder from the database and removes it from the list at the same
        // position, then notifies the adapter for just that row.
        DialogDelete dialog = new DialogDelete(this, "حذف پست؟", position -> {
            dbData.deleteFeeder(items.get(position).getId());
            items.remove(position);
            adapter.notifyItemRemoved(position);
        });

        adapter = new FeedersAdapter(this, items, position -> {
            dialog.setMsg("از حذف پست " + items.get(position).getName()  + " اطمینان دارید؟ ");
            dialog.show(position);
        });
        rv.setAdapter(adapter);

        // One intent is reused for every add click; job 0 puts FeederActivity in create mode.
        Intent intent = new Intent(this, FeederActivity.class);

        FloatingActionButton button = findViewById(R.id.fab_feeders_add);
        button.setOnClickListener((View v) -> {
            intent.putExtra("postId", postId);
            intent.putExtra("postCapacity", postCapacity);
            intent.putExtra("job", 0);
            startActivityForResult(intent, 101);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 101 && resultCode == RESULT_OK) {

            ArrayList<FeederModel> lst = dbData.getFeeders(postId);
            // Refreshes in place by mutating the list handed to the adapter rather than
            // reassigning items, so the adapter sees the new rows.
            items.clear();
            items.addAll(lst);
            adapter.notifyDataSetChanged();
        }
    }
}
