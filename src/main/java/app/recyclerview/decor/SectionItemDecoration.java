/*
 * Routes RecyclerView decoration calls through an AdapterManager. For each child with a
 * non-negative adapter position, it first runs the manager's decorator, then every
 * SectionDecoration of the section holding that position. Offsets and under-item drawing both
 * follow this order, so section decorations act after the decorator. The over-item pass runs only
 * the decorator.
 */
package app.recyclerview.decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import decorations.SectionDecoration;
import sections.AdapterManager;

public final class SectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Supplies both the shared decorator and the section lookup used on every call.
     */
    public final AdapterManager decorationProvider;

    public SectionItemDecoration(@NonNull AdapterManager decorationProvider) {
        this.decorationProvider = decorationProvider;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder holder = RecyclerView.I(view);
        // A null holder counts as an unknown position, the same as a negative value.
        int childAdapterPosition = holder != null ? holder.c() : -1;
        boolean unspecifiedAdapterPosition = childAdapterPosition < 0;
        // Returns without changing outRect, so this decoration adds no offset for a view with no
        // adapter position.
        if (unspecifiedAdapterPosition) return;

        decorationProvider.decorator.applyItemOffsets(childAdapterPosition, outRect, view, parent, state, childAdapterPosition);
        // Decorations run in list order on the same outRect, so each one sees and can change the
        // offsets set before it.
        for (SectionDecoration decoration : (ArrayList<SectionDecoration>) decorationProvider.sectionAt(childAdapterPosition).decorations) {
            decoration.getItemOffsets(outRect, parent, childAdapterPosition);
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are visited, in child order rather than adapter order.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = RecyclerView.I(child);
            int childAdapterPosition = holder != null ? holder.c() : -1;
            boolean unspecifiedAdapterPosition = childAdapterPosition < 0;
            // A negative position skips only that child, so children after it are still drawn.
            if (unspecifiedAdapterPosition) continue;

            // The decorator draws first, so the section decorations paint on top of it.
            decorationProvider.decorator.drawItem(childAdapterPosition, canvas, parent, state, child, childAdapterPosition);
            for (SectionDecoration decoration : (ArrayList<SectionDecoration>) decorationProvider.sectionAt(childAdapterPosition).decorations) {
                decoration.onDraw(canvas, parent, child, childAdapterPosition);
            }
        }
    }

    @Override
    public final void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // Children are visited as in onDraw, with unknown positions skipped.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = RecyclerView.I(child);
            int childAdapterPosition = holder != null ? holder.c() : -1;
            boolean unspecifiedAdapterPosition = childAdapterPosition < 0;
            if (unspecifiedAdapterPosition) continue;

            decorationProvider.decorator.drawItemOver(childAdapterPosition, canvas, parent, state, child, childAdapterPosition);
            for (SectionDecoration decoration : (ArrayList<SectionDecoration>) decorationProvider.sectionAt(childAdapterPosition).decorations) {
                // Section decorations draw nothing over the items.
            }
        }
    }
}
