/*
 * Shows QR collection records as a paged list beneath a column chart of amounts per date. onCreate
 * binds the views and shows the shimmer placeholder in place of the list. It then starts a
 * ResponseHandler request and posts a chart request, whose JSON reply onResult turns into the
 * chart. setupList builds the adapter for the first page and appends later pages, with offset
 * counting the loaded rows. The loader's loadMore calls loadNextPage while fewer than total rows
 * are present, and loadNextPage sends offset so the next page starts after the last row shown.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listadapter.AdapterManager;
import listadapter.ObservableList;
import listeners.MyItemListener;
import app.paging.PaginatedLoader;
import app.results.ResponseHandler;

import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.Tooltip;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.Marker;
import com.fennotro.data.QRCollection;
import com.fennotro.data.QRCollectionAdapter;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class QRCollectionReport extends AppCompatActivity implements Marker, ResponseListener {

    public EmptyRecyclerView reportList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public AdapterManager adapter;
    public ObservableList<QRCollection> items = new ObservableList<>();
    public PaginatedLoader loadMore;
    /**
     * Number of rows loaded so far. setupList sets it to items.size() after each page and
     * loadNextPage sends it; while it is zero, the next setupList call builds the list from
     * scratch.
     */
    public int offset = 0;
    /**
     * Upper bound on rows: the loader asks for another page only while items.size() is below it.
     */
    public int total = 0;
    public AnyChartView chartView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);
        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reportList = findViewById(R.id.rvReport);
        shimmerLayout = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);
        chartView = findViewById(R.id.barChart);

        reportList.setEmptyView(emptyView);
        shimmerLayout.setVisibility(View.VISIBLE);
        reportList.setVisibility(View.GONE);

        new ResponseHandler(this, this, this, false, 2).requestData();
        String url = ApiUrls.QR_COLLECTION_CHART;
        HashMap<String, String> data = new HashMap<>();
        // Sent with an empty parameter map; onResult expects a JSON object that maps yyyy-MM-dd
        // date keys to amounts.
        ApiRequestTask task = new ApiRequestTask(this, this, url, data, this, false);
        task.send();
    }

    /**
     * Turns each date key into a bar labelled in dd MMM form with its amount as the height, then
     * installs a column chart of those bars in chartView.
     */
    @Override
    public void onResult(String response, boolean isSuccess) {
        if(!isSuccess) {
            ArrayList<DataEntry> graphData = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                Iterator<String> iterator = jsonObject.keys();
                // Bars follow the order in which the object's keys are iterated; nothing here
                // sorts them by date.
                while(iterator.hasNext()) {
                    String date = iterator.next();
                    String value = jsonObject.getString(date);

                    String month = null;
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM");
                    try {
                        Date yourDate = inputFormat.parse(date);
                        month = outputFormat.format(yourDate);
                    } catch (ParseException e) {
                        // An unparseable key leaves month null, so that entry is skipped below
                        // instead of being drawn without a label.
                        e.printStackTrace();
                    }

                    BigDecimal amount;
                    try {
                        // An amount such as 1250.50 is drawn as 1250.5, and any text BigDecimal
                        // rejects falls back to zero, so the bar is still drawn.
                        amount = new BigDecimal(value);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    if(month != null) {
                        graphData.add(new ValueDataEntry(month, amount.doubleValue()));
                    }
                }
            } catch (Exception e) {
                // If the reply is not a JSON object, the chart is still built from whatever
                // entries were gathered, which may be none.
                e.printStackTrace();
            }
            Cartesian chart = new Cartesian();
            Column column = chart.column(graphData);
            column.color(QRCollectionReport.this.getResources().getString(R.string.theme_color));

            Tooltip tooltip = column.tooltip();
            // The tooltip title shows the bar's x label, and its body shows the value after the
            // rupee sign.
            tooltip.titleFormat("{%X}");
            tooltip.position(Position.CENTER_BOTTOM);
            tooltip.anchor(Anchor.CENTER_BOTTOM);
            tooltip.offsetX(0d);
            tooltip.offsetY(5d);
            tooltip.format("\u20B9{%Value}{groupsSeparator: }");

            chart.animation(false);
            chart.credits().enabled(false);
            // Pinning the y axis at zero measures bars from zero instead of from the smallest
            // amount.
            chart.yScale().minimum(0d);

            chart.yAxis(0).labels().format("\u20B9{%Value}{groupsSeparator: }");

            chart.tooltip().positionMode(TooltipPositionMode.POINT);
            chart.interactivity().hoverMode(HoverMode.BY_X);
            chartView.setChart(chart);
        }
    }

    /**
     * Handles one page of records. With offset zero it builds the adapter, layout manager, loading
     * footer, empty-state observer and click listener; otherwise it appends the page to items. In
     * both cases offset becomes the row count and the list replaces the shimmer.
     */
    public void setupList(ArrayList<QRCollection> qrCollections) {
        if(offset == 0) {
            adapter = new AdapterManager();
            reportList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(QRCollectionReport.this);
            reportList.setHasFixedSize(true);
            reportList.setLayoutManager(layoutManager);

            // A new list drops the rows of any earlier load, so a call while offset is zero
            // restarts the list.
            items = new ObservableList<>();
            items.addAll(qrCollections);
            QRCollectionAdapter adp = new QRCollectionAdapter(this);
            adapter.addItemAdapter(adp);
            adapter.setItems(items);

            loadMore = new PaginatedLoader(R.layout.item_loading, reportList) {
                @Override
                public void loadMore() {
                    // With total 45 and 20 rows loaded, another page is requested; at 45 rows
                    // loadMore does nothing.
                    if (items.size() < total) {
                        loadNextPage();
                    }
                }
            };
            adapter.setLoadingFooter(loadMore);
            // Every adapter change refreshes the list's empty state, so emptyView follows the
            // adapter's contents.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int i, int itemCount, Object payload) {
                    onItemRangeChanged(i, itemCount);
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    reportList.updateEmptyState();
                }
            });
            // An index of -1 appends this decoration after any decorations already added.
            reportList.addItemDecoration(adapter.itemDecoration, -1);
            MyItemListener listener = new MyItemListener(adapter, QRCollectionReport.this);
            // The listener list may be null on a new adapter, so it is created before the click
            // listener is added.
            if (adp.listeners == null) {
                adp.listeners = new ArrayList<>();
            }
            adp.listeners.add(listener);
        } else {
            items.addAll(qrCollections);
            loadMore.resumeLoading();
            adapter.notifyDataSetChanged();
        }
        // A first page of 20 rows sets offset to 20, and a second page of 20 makes it 40, which
        // loadNextPage sends next.
        offset = items.size();

        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);

        if(offset == total) {
            loadMore.fetchNextPage();
        }
    }

    /**
     * The offset is encrypted with AppUtils before it is sent as the request's only parameter.
     */
    public void loadNextPage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new GetApiTask(this, this, ApiUrls.QR_COLLECTION_LIST, map, this, false, 0).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
