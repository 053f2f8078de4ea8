/*
 * A single listener is shared by three screens, and each branch requires both the host activity's
 * type and the picked item's type to match. The picked bank's id is then written into that
 * screen's field. A pairing that fits none of the three branches is ignored.
 */
package listeners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Option;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

import models.BankItem;

/**
 * Picking a bank from a screen's bank suggestions: the screen's hidden bank id field takes the
 * picked bank's id.
 */
public final class BankItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    public BankItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the suggestion adapter's own item, so the screen's adapter must hold the item
        // type its branch expects.
        Object item = parent.getItemAtPosition(position);
        // The AEPS beneficiary screen's suggestions are TeldevikAddBeneficiary's BankOption items.
        if (activity instanceof TeldevikAEPSAddBeneficiary && item instanceof TeldevikAddBeneficiary.BankOption) {
            ((TeldevikAEPSAddBeneficiary) activity).bankIdView.setText(((TeldevikAddBeneficiary.BankOption) item).bankId);
        } else if (activity instanceof EkoOfflineBankTransfer && item instanceof Option) {
            ((EkoOfflineBankTransfer) activity).bankIdText.setText(((Option) item).id);
        } else if (activity instanceof NetlinkAddBeneficiary && item instanceof BankItem) {
            ((NetlinkAddBeneficiary) activity).bankIdView.setText(((BankItem) item).bankId);
        }
    }
}
