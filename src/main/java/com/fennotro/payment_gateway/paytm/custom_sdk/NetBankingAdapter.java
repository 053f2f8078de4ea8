/*
 * Shows net banking banks in a RecyclerView; each row has a logo, a name, and labels for a
 * temporarily disabled bank or a low success rate. Each bound row gets a NetBankingClickListener,
 * which reads the bank and the listener back from this adapter's public fields. NetBankingCallback
 * is an empty interface that NetBankingHandler must implement for the constructor to store it in
 * the listener field.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;
import java.util.List;

import models.NetBankingItem;

public final class NetBankingAdapter extends RecyclerView.Adapter<NetBankingAdapter.NetBankingViewHolder> {

    public final Context context;
    public final List<NetBankingItem> banks;
    /**
     * Typed as the empty NetBankingCallback, though the constructor only accepts a
     * NetBankingHandler, which the click listener casts back to.
     */
    public final NetBankingCallback listener;

    public NetBankingAdapter(PaytmPaymentActivity activity, ArrayList<NetBankingItem> list, NetBankingHandler callback) {
        super();
        this.context = activity;
        this.banks = list;
        this.listener = callback;
    }

    @NonNull
    @Override
    public NetBankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nb_bank, parent, false);
        return (new NetBankingViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull NetBankingViewHolder holder, int position) {
        // A null or empty URL is handled inside loadBankIcon.
        String iconUrl = banks.get(position).iconUrl;
        loadBankIcon(context, holder.iconView, iconUrl);

        String name = banks.get(position).bankName;
        holder.nameView.setText(name);

        boolean isTempDisabled = banks.get(position).tempDisabled;
        // Both branches set visibility and the enabled state because holders are reused. A
        // disabled row does not pass taps to its click listener.
        if (isTempDisabled) {
            holder.disabledView.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(false);
        } else {
            holder.disabledView.setVisibility(View.GONE);
            holder.itemView.setEnabled(true);
        }

        boolean isLowSuccessRate = banks.get(position).lowSuccessRate;
        if (isLowSuccessRate) {
            holder.lowRateView.setVisibility(View.VISIBLE);
        } else {
            holder.lowRateView.setVisibility(View.GONE);
        }

        // A new listener is made on each bind and holds this bind's position.
        NetBankingClickListener clickListener = new NetBankingClickListener(NetBankingAdapter.this, position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    // Loads the bank logo, falling back to the placeholder when no URL is given
    public static void loadBankIcon(Context context, ImageView imageView, String imageUrl) {
        // A null or empty URL shows the placeholder, replacing whatever image the row had.
        try {
            // Any exception from Glide is printed, and the row keeps whatever image it already
            // had.
            if (imageUrl != null && !imageUrl.equals("")) {
                // DiskCacheStrategy.ALL keeps both the downloaded logo and the resized logo on
                // disk.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(imageUrl).placeholder(R.drawable.background_7).apply(options).into(imageView);
            } else {
                // Clearing cancels any load still pending for this view, so a reused row does not
                // later switch to another bank's logo.
                Glide.with(context).clear(imageView);
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row's views once, so each bind only sets their content.
     */
    public static final class NetBankingViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;
        public final TextView nameView;
        public final TextView disabledView;
        public final TextView lowRateView;

        public NetBankingViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.iv_nbIcon);
            nameView = view.findViewById(R.id.tv_nbName);
            disabledView = view.findViewById(R.id.tvDisabled);
            lowRateView = view.findViewById(R.id.tvLowSuccessRate);
        }
    }

    /**
     * Has no methods; it only gives the listener field a type.
     */
    public interface NetBankingCallback { }
}
