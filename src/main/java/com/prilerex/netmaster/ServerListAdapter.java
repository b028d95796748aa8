/*
 * Fills a RecyclerView with one row per MPing entry, showing its server name, IP address and ping
 * time. It marks the row whose IP equals the value stored under the THE_BEST_DNS preference.
 * Tapping a row saves that row's IP and server name through MSharefPrefHelper, sets RESULT_OK on
 * the hosting DnsListActivity and finishes it. The stored IP is read only once, in the
 * constructor, so the checkmark shows the preference as it was when the adapter was built.
 */
package com.prilerex.netmaster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private int selectedDnsPos = -1, count = 0;
    private Context mContext;
    private ArrayList<MPing> mPingList;
    private Typeface regularFont, avenirBold, avenirUltraLight;
    /**
     * Compared with equals against each row's IP in onBindViewHolder. It is not refreshed after a
     * click, since the click closes the screen.
     */
    String selectedDns;

    /**
     * The context must be a DnsListActivity, because the row click casts it to that type. The list
     * is held by reference, so changes made to it by the caller show up here.
     */
    ServerListAdapter(Context context, ArrayList<MPing> mPingList) {
        inflater = LayoutInflater.from(context);
        this.mPingList = mPingList;
        mContext = context;
        selectedDns = MSharefPrefHelper.getString(context, "THE_BEST_DNS", "");

        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_next_regular.ttf");
        avenirBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir-next-lt-pro-bold.ttf");
        avenirUltraLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_next_light_ultra.ttf");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dns, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Row data is read through holder.getAdapterPosition() rather than the position parameter.
        // For example, a ping of 23 is shown as "23 ms".
        holder.tvPingTime.setText(mPingList.get(holder.getAdapterPosition()).getPing() + " ms");
        if (mPingList.get(holder.getAdapterPosition()).getIP().equals(selectedDns)) {
            holder.ivDone.setImageResource(R.drawable.ic_selected);
            Log.d("selected dns", MSharefPrefHelper.getString(mContext, "THE_BEST_DNS", ""));
        } else {
            // Rows are recycled, so a row that is not selected must have its icon cleared
            // explicitly; otherwise a reused row would keep the checkmark of the row it showed
            // before.
            holder.ivDone.setImageResource(android.R.color.transparent);
        }
        holder.tvServerName.setText(mPingList.get(holder.getAdapterPosition()).getServerName());
        holder.tvIpAddress.setText(mPingList.get(holder.getAdapterPosition()).getIP());
        holder.tvServerName.setTypeface(avenirBold);
        holder.tvIpAddress.setTypeface(regularFont);
        holder.tvPingTime.setTypeface(regularFont);


        // The position is looked up again when the row is tapped, so the listener acts on the
        // row's current place in the list. It saves the IP and the server name under two keys
        // before closing the activity with RESULT_OK.
        holder.itemView.setOnClickListener(view -> {
            MSharefPrefHelper.putString(mContext, "THE_BEST_DNS", mPingList.get(holder.getAdapterPosition()).getIP());
            MSharefPrefHelper.putString(mContext, "THE_BEST_SERVER", mPingList.get(holder.getAdapterPosition()).getServerName());
            Log.d("Net Master & Optimizer", "the best server: " + mPingList.get(holder.getAdapterPosition()).getServerName());
            Log.d("Net Master & Optimizer", "the best ip: " + mPingList.get(holder.getAdapterPosition()).getIP());
            ((DnsListActivity) mContext).setResult(Activity.RESULT_OK);
            ((DnsListActivity) mContext).finish();

        });
    }

    @Override
    public int getItemCount() {
        return mPingList.size();
    }

    /**
     * MyViewHolder is an inner class, so it reads regularFont from the enclosing adapter instance.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvServerName, tvIpAddress, tvPingTime;
        ImageView ivDone;

        MyViewHolder(View view) {
            super(view);
            tvServerName = view.findViewById(R.id.tvServerName);
            tvIpAddress = view.findViewById(R.id.tvIpAddress);
            tvPingTime = view.findViewById(R.id.tvPingTime);
            ivDone = view.findViewById(R.id.ivDone);
            tvPingTime.setTypeface(regularFont);
        }
    }
}
