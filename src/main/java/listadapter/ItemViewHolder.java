package listadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder of one row that an {@link ItemAdapter} binds; {@code T} is the row's item type.
 */
public class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
