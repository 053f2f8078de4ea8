/*
 * Lists UPI apps, described by the Paytm SDK's UpiOptionsModel, in a RecyclerView showing each
 * app's icon and name. Tapping a row goes through UpiAppClickListener, which reads the app and the
 * listener from this adapter's public fields. The listener is always a UpiAppHandler, because that
 * is the only type the constructor accepts, and that click listener depends on it.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;
import java.util.List;

import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public final class UpiAppAdapter extends RecyclerView.Adapter<UpiAppAdapter.UpiAppViewHolder> {

    public final List<UpiOptionsModel> upiApps;
    /**
     * Typed as the empty UpiAppCallback, but it always holds a UpiAppHandler, since that is the
     * only type the constructor accepts.
     */
    public final UpiAppCallback listener;

    public UpiAppAdapter(ArrayList<UpiOptionsModel> list, UpiAppHandler callback) {
        super();

        this.upiApps = list;
        this.listener = callback;
    }

    @NonNull
    @Override
    public UpiAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_app, parent, false);
        return (new UpiAppViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull UpiAppViewHolder holder, int position) {
        // The icon and name come straight from the model, so no image loading is needed.
        Drawable icon = upiApps.get(position).getDrawable();
        holder.iconView.setImageDrawable(icon);

        String name = upiApps.get(position).getAppName();
        holder.nameView.setText(name);

        // Each bind attaches a listener that holds this bind's position.
        UpiAppClickListener clickListener = new UpiAppClickListener(UpiAppAdapter.this, position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return upiApps.size();
    }

    public static final class UpiAppViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;
        public final TextView nameView;

        public UpiAppViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.iv_appIcon);
            nameView = view.findViewById(R.id.tv_appName);
        }
    }

    /**
     * Declares no methods and serves only as the declared type of the listener field.
     */
    public interface UpiAppCallback { }
}
