package listeners;

import com.fennotro.reports.QRCollectionReport;

import listadapter.AdapterManager;

/**
 * The QR collection report's listener on its rows, registered in the row adapter's listener list;
 * it holds the list's adapter and the report screen. A row's click itself opens the details
 * (QRCollectionClickListener).
 */
public final class MyItemListener {
    public final AdapterManager adapter;
    public final QRCollectionReport activity;

    public MyItemListener(AdapterManager adapter, QRCollectionReport activity) {
        this.adapter = adapter;
        this.activity = activity;
    }
}
