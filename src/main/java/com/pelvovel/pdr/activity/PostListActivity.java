/*
 * Lists every stored post in a RecyclerView and lets the user delete one after a confirmation
 * dialog. A delete request from the adapter sets the dialog message and shows it with the row
 * position; on confirm, the post is removed from the database, from items and from the adapter at
 * that same position. When a result with request code 101 and RESULT_OK comes back, items is
 * reloaded from the database in place.
 */
package com.pelvovel.pdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.adapter.PostListAdapter;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.view.DialogDelete;

import java.util.ArrayList;

public class PostListActivity extends AppCompatActivity {

    /**
     * Shared by the adapter callback, the delete callback and the reload; it is refilled in place
     * rather than reassigned.
     */
    ArrayList<PostModel> items;
    PostListAdapter adapter;
    DbData dbData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_list);
        findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_post_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // Created before dbData is assigned, which works because the lambda reads the dbData field
        // only when a delete is confirmed.
        DialogDelete dialogDelete = new DialogDelete(this,"حذف پست؟",pos -> {
            dbData.deletePost(items.get(pos).getId());
            items.remove(pos);
            // Removing the row from items before notifying keeps the adapter's positions in step
            // with the list.
            adapter.notifyItemRemoved(pos);
        });
        dbData = new DbData(this);
        items = dbData.getAllPosts();
        adapter = new PostListAdapter(this, items, pos->{
            dialogDelete.setMsg("از حذف پست " + items.get(pos).getName() + " اطمینان دارید؟ ");
            dialogDelete.show(pos);
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing and re-adding keeps the same items object that the callbacks read, then redraws
        // every row.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            ArrayList<PostModel> posts = dbData.getAllPosts();
            items.clear();
            items.addAll(posts);
            adapter.notifyDataSetChanged();
        }
    }
}
