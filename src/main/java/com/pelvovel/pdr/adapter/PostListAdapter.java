/*
 * Lists posts in a RecyclerView, each row showing a 1-based dash index, the post's name and its
 * code. Tapping a row starts PostActivity for result with request code 101, passing the post's
 * latitude, longitude and id with job set to 1. Tapping the delete icon hands the row position to
 * PostClickListener, which is left to remove the item from the shared list and notify the adapter.
 */
package com.pelvovel.pdr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.activity.PostActivity;
import com.pelvovel.pdr.model.PostModel;

import java.util.ArrayList;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.RecyclerViewHolder> {
    private ArrayList<PostModel> items;
    private Activity activity;
    PostClickListener clickListener;

    public PostListAdapter(Activity activity, ArrayList<PostModel> items,PostClickListener clickListener) {
        this.items = items;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_list_item, null);
        return new RecyclerViewHolder(v);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_index, tv_name, tv_code;
        public LinearLayout ll_root;
        public ImageView iv_delete;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            tv_index = itemView.findViewById(R.id.tv_post_list_item_index);
            tv_name = itemView.findViewById(R.id.tv_post_list_item_name);
            tv_code = itemView.findViewById(R.id.tv_post_list_item_code);
            ll_root = itemView.findViewById(R.id.ll_post_list_item_root);
            // Created once per holder and reused; each tap overwrites the same extras with the
            // currently bound row's values.
            Intent intent = new Intent(activity, PostActivity.class);
            ll_root.setOnClickListener(view -> {
                // Position is read at tap time rather than captured at bind, so the row's current
                // place in the list decides which post is opened.
                intent.putExtra("lat",items.get(getAdapterPosition()).getLat());
                intent.putExtra("lng",items.get(getAdapterPosition()).getLng());
                intent.putExtra("job",1);
                intent.putExtra("id",items.get(getAdapterPosition()).getId());
                activity.startActivityForResult(intent,101);
            });
            iv_delete = itemView.findViewById(R.id.iv_post_list_item_delete);
            iv_delete.setOnClickListener(view -> {
                // Reports the current adapter position only; the adapter itself never changes its
                // items.
                clickListener.onDelete(getAdapterPosition());
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // E.g. position 2 shows "-3"; numbering follows list order, so it shifts after a removal
        // once the adapter is notified.
        holder.tv_index.setText("-" + (position+1));
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_code.setText(items.get(position).getCode());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the hosting screen to handle deletion of the post at the given adapter
     * position.
     */
    public interface PostClickListener{
        void onDelete(int pos);
    }
}
