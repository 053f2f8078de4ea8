package listadapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.paging.PaginatedLoader;

/**
 * A list adapter that shows the items of an {@link ObservableList}, each row made by the first
 * registered {@link ItemAdapter} that takes the item, followed by the loading row of a
 * {@link PaginatedLoader} while more pages are expected.
 */
public class AdapterManager extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The marker item of the loading row. */
    public static final String LOADING_ITEM = "LoadingItem";

    private final ArrayList<ItemAdapter> itemAdapters = new ArrayList<>();
    private ObservableList<?> items = new ObservableList<>();
    private ObservableList<?> footer = new ObservableList<>();
    private int spanCount = 1;

    /** Lets each row of a grid take the columns its item adapter asks for. */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return adapterAt(position).getSpanSize(spanCount);
        }
    };

    /** Draws a thin line under each row. */
    public final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        private final Paint paint = new Paint();

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            paint.setColor(0xFFDDDDDD);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            }
        }
    };

    public void addItemAdapter(ItemAdapter adapter) {
        itemAdapters.add(adapter);
    }

    public void setItems(ObservableList<?> list) {
        items.manager = null;
        items = list;
        list.manager = this;
        notifyDataSetChanged();
    }

    /** Shows the loader's loading row after the items and lets it ask for more pages. */
    public void setLoadingFooter(PaginatedLoader loader) {
        ObservableList<String> loadingRow = new ObservableList<>();
        loadingRow.items.add(LOADING_ITEM);
        loadingRow.entries.add(null);
        loader.items = loadingRow;
        loader.hasMore = true;
        addItemAdapter(loader.loadingAdapter);
        footer.manager = null;
        footer = loadingRow;
        loadingRow.manager = this;
        notifyDataSetChanged();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /** The position of the list's first row. */
    int startOf(ObservableList<?> list) {
        return list == footer ? items.shown() : 0;
    }

    @Override
    public int getItemCount() {
        return items.shown() + footer.shown();
    }

    private ObservableList<?> listAt(int position) {
        return position < items.shown() ? items : footer;
    }

    private ItemAdapter adapterAt(int position) {
        ObservableList<?> list = listAt(position);
        int index = position - startOf(list);
        ItemAdapter adapter = list.entries.get(index);
        if (adapter == null) {
            Object item = list.items.get(index);
            for (ItemAdapter candidate : itemAdapters) {
                if (candidate.isForViewType(item)) {
                    adapter = candidate;
                    break;
                }
            }
            if (adapter == null) {
                throw new IllegalStateException("No item adapter for " + item);
            }
            list.entries.set(index, adapter);
        }
        return adapter;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAdapters.indexOf(adapterAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return itemAdapters.get(viewType).createViewHolder((RecyclerView) parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ObservableList<?> list = listAt(position);
        adapterAt(position).bindViewHolder((ItemViewHolder<?>) holder, list.items.get(position - startOf(list)));
    }
}
