package bank;

import java.util.ArrayList;

/**
 * Receives the bank list of a money-transfer provider.
 */
public interface BankListCallback {
    void onBanksLoaded(ArrayList<BankInfo> banks);
}
