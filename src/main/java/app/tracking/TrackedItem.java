package app.tracking;

import pc.ItemModel;
import listadapter.ItemViewHolder;

/**
 * Holds an ItemModel and its ItemViewHolder together with two indexes that start at -1.
 */
public class TrackedItem {
    public final ItemModel item;

    /**
     * Only item is fixed. viewHolder and both indexes are public and can be reassigned.
     */
    public ItemViewHolder viewHolder;

    public int firstIndex;

    public int lastIndex;

    public TrackedItem(final ItemModel item, ItemViewHolder viewHolder) {
        this.item = item;
        this.viewHolder = viewHolder;
        firstIndex = -1;
        lastIndex = -1;
    }
}
