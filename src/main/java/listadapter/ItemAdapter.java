package listadapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and binds the rows of one kind of item for an {@link AdapterManager}.
 */
public abstract class ItemAdapter {

    /** Inflates the row layout inside the list. */
    public static View inflate(RecyclerView parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /** Whether this adapter shows the item. */
    public abstract boolean isForViewType(Object item);

    public abstract ItemViewHolder<?> createViewHolder(RecyclerView parent);

    public abstract void bindViewHolder(ItemViewHolder<?> holder, Object item);

    /** The columns one row takes in a grid of {@code spanCount} columns. */
    public int getSpanSize(int spanCount) {
        return 1;
    }
}
