/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device with only its name. The
 * activity supplies the device list and an AdapterView.OnItemClickListener; each row's name view
 * forwards taps to that listener with the row's adapter position, so the caller maps that position
 * back into the same list it passed in. The list is read live on every bind, so after changing it
 * the caller has to call the adapter's notify methods to refresh the rows.
 */
package com.pelvovel.pdr.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvovel.pdr.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class BTlistAdapter extends RecyclerView.Adapter<BTlistAdapter.RecyclerViewHolder> {
    private ArrayList<BluetoothDevice> items;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Activity activity;

    public BTlistAdapter(Activity activity, ArrayList<BluetoothDevice> items, AdapterView.OnItemClickListener onItemClickListener) {
        this.items = items;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bt_list, null);
        return new RecyclerViewHolder(v);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView tv_name;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_bt_list_name);
            // Only the name text is clickable, not the whole row, so taps on the row's other areas
            // reach no listener.
            tv_name.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reuses the AdapterView callback shape: the parent is null, the position is the
            // holder's current adapter position and the id slot carries the clicked view's
            // resource id.
            onItemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        holder.tv_name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int getColor(int id){
        // Maps ids 1 to 5 to fixed colors; any other id falls through to black.
        switch (id){
            case 1:
                return Color.parseColor("#fff7f7f7");
            case 2:
                return Color.parseColor("#330F87C4");
            case 3:
                return Color.parseColor("#F0F0F0");
            case 4:
                return Color.parseColor("#EAEAEA");
            case 5:
                return Color.parseColor("#FFD600");
        }
        return Color.parseColor("#000000");
    }

    private String numberFormat(String number){
        // Throws NumberFormatException on non-integer text; e.g. "1234567" comes out as
        // "1,234,567" because the separator is forced to a comma whatever the locale.
        int i = Integer.parseInt(number);
        DecimalFormat formatter = new DecimalFormat("#,###");
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(i);
    }
}
