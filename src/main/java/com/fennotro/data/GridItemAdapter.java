/*
 * Backs a grid view with two parallel lists, one of labels and one of drawable resource ids,
 * paired by position. The item count comes from the label list, so icons must hold at least as
 * many entries as labels.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public final class GridItemAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<String> arrayList;
    public final ArrayList<Integer> icons;

    public GridItemAdapter(Context context, ArrayList<String> arrayList, ArrayList<Integer> icons) {
        this.context = context;
        this.arrayList = arrayList;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A fresh view is inflated for every position, ignoring the recycled view passed in. It is
        // inflated with no parent, so the layout root's own layout parameters are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);

        imageView.setImageResource(icons.get(i));
        textView.setText(arrayList.get(i));
        return view;
    }
}
