package listadapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The items of a list shown by an {@link AdapterManager}, which it tells of each change.
 * {@code entries} holds, at each item's index, the item adapter that shows it once it is known.
 * While {@code notificationsPaused} is set the list shows no rows and tells nothing.
 */
public class ObservableList<T> {
    public final ArrayList<T> items = new ArrayList<>();
    public final ArrayList<ItemAdapter> entries = new ArrayList<>();
    public boolean notificationsPaused;
    AdapterManager manager;

    /** Appends the items. */
    public void addAll(Collection<? extends T> more) {
        int start = items.size();
        items.addAll(more);
        for (int i = 0; i < more.size(); i++) {
            entries.add(null);
        }
        if (manager != null && !notificationsPaused && !more.isEmpty()) {
            manager.notifyItemRangeInserted(manager.startOf(this) + start, more.size());
        }
    }

    public int size() {
        return items.size();
    }

    /** The number of rows the list shows. */
    int shown() {
        return notificationsPaused ? 0 : items.size();
    }

    public void notifyItemChanged(int position) {
        if (manager != null) {
            manager.notifyItemChanged(manager.startOf(this) + position);
        }
    }

    public void notifyItemRangeRemoved(int start, int count) {
        if (manager != null) {
            manager.notifyItemRangeRemoved(manager.startOf(this) + start, count);
        }
    }
}
