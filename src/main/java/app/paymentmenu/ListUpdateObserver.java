/*
 * Keeps the DTHWrongRechargeList's empty view in step with its adapter by refreshing
 * list.recyclerView on each change. That field must be set before the first notification arrives.
 */
package app.paymentmenu;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Every callback ends in the same recyclerView.updateEmptyState() call, so all change notifications are handled
 * alike.
 */
public final class ListUpdateObserver extends RecyclerView.AdapterDataObserver {
  public final DTHWrongRechargeList list;

  public ListUpdateObserver(DTHWrongRechargeList list) {
    this.list = list;
  }

  @Override
  public final void onChanged() {
    list.recyclerView.updateEmptyState();
  }

  @Override
  public final void onItemRangeChanged(int positionStart, int itemCount) {
    list.recyclerView.updateEmptyState();
  }

  @Override
  public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
    onItemRangeChanged(positionStart, itemCount);
    list.recyclerView.updateEmptyState();
  }

  @Override
  public final void onItemRangeInserted(int positionStart, int itemCount) {
    list.recyclerView.updateEmptyState();
  }

  @Override
  public final void onItemRangeRemoved(int positionStart, int itemCount) {
    list.recyclerView.updateEmptyState();
  }
}
