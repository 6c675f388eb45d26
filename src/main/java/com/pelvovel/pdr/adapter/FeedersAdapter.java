/*
 * Lists the feeders of one post in a RecyclerView, showing each row's 1-based index, name and
 * code. Tapping a row opens FeederActivity for result with the feeder's id plus the post id and
 * capacity that are read from the hosting activity's own intent extras, so that activity has to be
 * started with those extras or holder creation fails. Tapping the delete icon only reports the
 * position through FeederClickListener; removing the item and notifying the adapter is the
 * listener's job.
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
import com.pelvovel.pdr.activity.FeederActivity;
import com.pelvovel.pdr.model.FeederModel;

import java.util.ArrayList;

public class FeedersAdapter extends RecyclerView.Adapter<FeedersAdapter.RecyclerViewHolder> {
    private ArrayList<FeederModel> items;
    private Activity activity;
    FeederClickListener clickListener;
    /**
     * Shared by all holders: each holder constructor overwrites these from the activity's extras,
     * so they keep the same values.
     */
    String postId;
    int postCapacity;

    public FeedersAdapter(Activity activity, ArrayList<FeederModel> items, FeederClickListener clickListener) {
        this.items = items;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feeders_item, null);
        return new RecyclerViewHolder(v);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_index, tv_name, tv_code;
        public LinearLayout ll_root;
        public ImageView iv_delete;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            tv_index = itemView.findViewById(R.id.tv_feeders_item_index);
            tv_name = itemView.findViewById(R.id.tv_feeders_item_name);
            tv_code = itemView.findViewById(R.id.tv_feeders_item_code);
            ll_root = itemView.findViewById(R.id.ll_feeders_item_root);
            // One Intent per holder, reused on every tap; the same keys are overwritten on each
            // click, so it always carries the row tapped last.
            Intent intent = new Intent(activity, FeederActivity.class);
            postId = activity.getIntent().getExtras().getString("postId");
            postCapacity = activity.getIntent().getExtras().getInt("postCapacity");
            ll_root.setOnClickListener(view -> {
                intent.putExtra("id",items.get(getAdapterPosition()).getId());
                intent.putExtra("postId",postId);
                intent.putExtra("postCapacity",postCapacity);
                // Request code 101 lets the hosting activity recognise the result coming back from
                // FeederActivity.
                intent.putExtra("job",1);
                activity.startActivityForResult(intent,101);
            });
            iv_delete = itemView.findViewById(R.id.iv_feeders_item_delete);
            iv_delete.setOnClickListener(view -> {
                // Only the position is passed on; the listener must change the items list and
                // notify the adapter itself.
                clickListener.onDelete(getAdapterPosition());
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // Index is 1-based with a leading dash, e.g. position 0 shows "-1".
        holder.tv_index.setText("-" + (position+1));
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_code.setText(items.get(position).getCode());

        // Rows at positions 0 and 1 always hide the delete icon and later rows show it; both
        // branches set visibility, so a recycled holder never keeps a stale state.
        if (position>1)
            holder.iv_delete.setVisibility(View.VISIBLE);
        else
            holder.iv_delete.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface FeederClickListener{
        void onDelete(int pos);
    }
}
