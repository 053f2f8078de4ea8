/*
 * Shows a list of news items passed in the intent. Each row is rendered from HTML and given a
 * coloured stripe, and an empty-state layout shows when there are no items.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.NewsPanel;
import com.fennotro.ecommerce.data.HtmlImageGetter;

import java.util.ArrayList;
import java.util.Random;

public class NewsList extends AppCompatActivity {

    public ListView newsListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsListView = findViewById(R.id.lvNews);
        Intent intent = getIntent();
        if(intent.hasExtra("NewsList")) {
            // Unchecked cast of the serialized list; without the extra no adapter is set and only
            // the empty view appears.
            ArrayList<NewsPanel> newsItems = (ArrayList<NewsPanel>) intent.getSerializableExtra("NewsList");
            NewsAdapter adapter = new NewsAdapter(NewsList.this, newsItems);
            newsListView.setAdapter(adapter);
        }

        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty layout is added over the content with the list's layout params, and ListView
        // shows it when the adapter is missing or empty.
        addContentView(emptyView, newsListView.getLayoutParams());
        newsListView.setEmptyView(emptyView);
    }

    public final class NewsAdapter extends ArrayAdapter<NewsPanel> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<NewsPanel> newsItems;

        public NewsAdapter(Context context, ArrayList<NewsPanel> NewsItems) {
            super(context, R.layout.news_view, NewsItems);
            this.context = context;
            this.layoutResourceId = R.layout.news_view;
            this.newsItems = NewsItems;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is ignored, so rows are never
            // recycled.
            @SuppressLint("ViewHolder") View view = inflater.inflate(layoutResourceId, null);

            TextView tvNews = view.findViewById(R.id.tvNews);
            View color = view.findViewById(R.id.view);

            try {
                // The image getter loads images inside the HTML into tvNews. An exception leaves
                // the row text blank rather than failing the list.
                HtmlImageGetter imageGetter = new HtmlImageGetter(context, tvNews);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tvNews.setText(Html.fromHtml(newsItems.get(position).getNews(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
                else
                    tvNews.setText(Html.fromHtml(newsItems.get(position).getNews(), imageGetter, null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // nextInt(256) gives 0 to 255 per channel, and a new colour is picked on each getView,
            // so a row's stripe changes when it scrolls back into view.
            Random random = new Random();
            color.setBackgroundColor(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)));

            return view;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
