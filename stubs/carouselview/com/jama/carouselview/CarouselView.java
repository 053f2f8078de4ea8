/*
 * Replacement for CarouselView (com.jama.carouselview; not served here): a horizontal pager of `size` pages, each
 * inflated from the item layout (the layout attribute app:resource, or setResource) and filled by the
 * CarouselViewListener; dots under it show the current page, and with auto play it moves on by itself.
 */
package com.jama.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final Dots dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int size;
    private int resource;
    private boolean autoPlay;
    private int autoPlayDelay = 3500;
    private CarouselViewListener listener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && size > 1) {
                pager.smoothScrollToPosition((getCurrentItem() + 1) % size);
                handler.postDelayed(this, autoPlayDelay);
            }
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs != null) {
            // Only app:resource is read from the layout; the library's CarouselView also takes
            // attributes such as app:size and app:autoPlay there, which are ignored here, so size
            // and auto play must be set in code.
            resource = attrs.getAttributeResourceValue(RES_AUTO, "resource", 0);
        }
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        dots = new Dots(context);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * getResources().getDisplayMetrics().density)));
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dots.invalidate();
                }
            }
        });
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setResource(int layoutResource) {
        resource = layoutResource;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        handler.removeCallbacks(nextPage);
        if (autoPlay) {
            handler.postDelayed(nextPage, autoPlayDelay);
        }
    }

    public void setAutoPlayDelay(int delayMillis) {
        autoPlayDelay = delayMillis;
    }

    public int getCurrentItem() {
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position == RecyclerView.NO_POSITION ? Math.max(layoutManager.findFirstVisibleItemPosition(), 0) : position;
    }

    /** Builds the pages: call after setSize, the item layout and the listener. */
    public void show() {
        if (resource == 0) {
            throw new IllegalStateException("CarouselView needs an item layout (app:resource or setResource)");
        }
        pager.setAdapter(new PageAdapter());
        dots.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (listener != null) {
                listener.onBindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            return size;
        }
    }

    /** The row of page dots; the current page's dot is filled. */
    private final class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Dots(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (size < 2) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            float radius = 3 * density;
            float step = 12 * density;
            float x = (getWidth() - step * (size - 1)) / 2f;
            int current = getCurrentItem();
            for (int i = 0; i < size; i++) {
                // Fixed grey colours and a fixed size; the library's indicator colour settings and
                // animation types have no counterpart here.
                paint.setColor(i == current ? 0xFF424242 : 0xFFBDBDBD);
                canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
            }
        }
    }
}
