/*
 * Pages the DTHWrongRechargeList screen and shows the item_loading layout while pages load.
 */
package app.paymentmenu;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.recharge.DTHWrongRechargeList;

import app.paging.PaginatedLoader;

public final class DthWrongRechargeLoader extends PaginatedLoader {
  public final DTHWrongRechargeList list;

  public DthWrongRechargeLoader(DTHWrongRechargeList activity, EmptyRecyclerView recyclerView) {
    super(R.layout.item_loading, recyclerView);
    list = activity;
  }

  @Override
  public final void loadMore() {
    DTHWrongRechargeList list = this.list;
    // Example: with 20 items held out of 20 total, fetchItems is skipped, although the listener
    // has already set loading.
    if (list.items.size() < list.totalCount) {
      list.fetchItems();
    }
  }
}
