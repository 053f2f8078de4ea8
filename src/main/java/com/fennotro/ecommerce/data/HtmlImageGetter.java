/*
 * Loads each image found in HTML text with Picasso, into a drawable that is handed back at once
 * and filled in later. getDrawable returns an empty PicassoDrawable that is the Picasso target.
 * When the bitmap arrives, onBitmapLoaded sizes both drawables and sets the TextView's text again,
 * so the new size gets laid out.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public final class HtmlImageGetter implements Html.ImageGetter {
    public final Context context;
    /**
     * May be null. Images then still load, but the text is not laid out again to show them.
     */
    public TextView textView = null;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        PicassoDrawable drawable = new PicassoDrawable();
        RequestCreator builder = Picasso.get().load(source);
        builder.placeholder(R.drawable.image_placeholder);
        // into starts the asynchronous load. The drawable is returned before the load finishes and
        // has empty bounds until then.
        builder.into(drawable);

        return drawable;
    }

    public final class PicassoDrawable extends BitmapDrawable implements Target {
        public Drawable loadedDrawable;

        @Override
        public void draw(Canvas canvas) {
            // Until a bitmap loads, or if the load fails, nothing is drawn.
            if (loadedDrawable != null) {
                loadedDrawable.draw(canvas);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            loadedDrawable = new BitmapDrawable(context.getResources(), bitmap);

            int width = loadedDrawable.getIntrinsicWidth();
            int height = loadedDrawable.getIntrinsicHeight();

            loadedDrawable.setBounds(0, 0, width, height);
            // The outer bounds are the space the text layout reserves, and the inner ones are
            // where the bitmap is drawn, so both use the bitmap's intrinsic size.
            setBounds(0, 0, width, height);

            // Re-set the text so the view lays out again with the loaded image
            if (textView != null) {
                textView.setText(textView.getText());
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
