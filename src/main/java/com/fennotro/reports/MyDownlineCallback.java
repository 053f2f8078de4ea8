package com.fennotro.reports;

/**
 * Only holds the DownlineNodeAdapter it was built with. It declares no methods of its own.
 */
public final class MyDownlineCallback implements qe.a_2.b_2 {
    public final MyDownline.DownlineNodeAdapter myDownline;
    public MyDownlineCallback(MyDownline.DownlineNodeAdapter myDownline) {
        this.myDownline = myDownline;
    }
}
