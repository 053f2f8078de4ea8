package app.paymentmenu;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Every callback ends in the same recyclerView.L() call, so all change notifications are handled
 * alike.
 */
public final class ListUpdateObserver extends RecyclerView.g_2 {
  public final DTHWrongRechargeList list;

  public ListUpdateObserver(DTHWrongRechargeList list) {
    this.list = list;
  }

  @Override
  public final void a() {
    list.recyclerView.L();
  }

  @Override
  public final void b() {
    list.recyclerView.L();
  }

  @Override
  public final void c(int positionStart) {
    // c also runs b(), so L() is called twice for this event.
    b();
    list.recyclerView.L();
  }

  @Override
  public final void d(int positionStart, int itemCount) {
    list.recyclerView.L();
  }

  @Override
  public final void e(int positionStart, int itemCount) {
    list.recyclerView.L();
  }
}
