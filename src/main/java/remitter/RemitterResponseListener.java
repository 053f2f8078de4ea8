package remitter;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;

/**
 * Receives a money-transfer sender (remitter) looked up by mobile number: the reply status, the
 * remitter's details and limits, the beneficiaries and which transfer modes are enabled.
 */
public interface RemitterResponseListener {
    void onRemitterLoaded(String code, String remitterId, String status, String remitterName, String remitterMobile,
                          String totalLimit, String utilizedLimit, String availableLimit,
                          ArrayList<INSTPayBeneficiary> beneficiaryList, String impsStatus, String neftStatus);
}
