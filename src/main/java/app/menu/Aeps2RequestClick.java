package app.menu;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;

/**
 * The AePS tile of MoneyTransferAEPS2: the same request as AepsRequestClick.
 */
public final class Aeps2RequestClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public Aeps2RequestClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new AepsRequestClick(activity).onClick(view);
    }
}
