/*
 * Copies the id of the bank option picked in the fund request's fromBankInput list into
 * fromBankLabel.
 */
package app.wallet.menu;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Option;
import com.fennotro.wallet.FundRequest;

public final class FundRequestFirstItemListener implements AdapterView.OnItemClickListener {
    public final FundRequest request;

    public FundRequestFirstItemListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through fromBankInput's adapter by position, and the cast requires that
        // adapter to hold Option objects; any other item type throws ClassCastException.
        FundRequest fundRequest = this.request;
        // Get the Option object from the adapter
        Option selectedItem = (Option) fundRequest.fromBankInput.getAdapter().getItem(position);
        // Show the id of the selected option
        fundRequest.fromBankLabel.setText(selectedItem.id);
    }
}
