/*
 * Stand-in for the fingerprint reader that AEPS captures through. The reader is a device reached through its
 * vendor's RD service app with UIDAI's intents (in.gov.uidai.rdservice.fp.INFO and .CAPTURE); neither device nor
 * app is on this host. This screen answers both intents as an RD service whose device is not attached: INFO returns
 * RD_SERVICE_INFO with status NOTREADY and no DEVICE_INFO, CAPTURE returns PID_DATA with error 720 (device not ready).
 */
package rdservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RDServiceActivity extends Activity {
    static final String ACTION_INFO = "in.gov.uidai.rdservice.fp.INFO";
    static final String ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        Intent answer = new Intent();
        if (ACTION_CAPTURE.equals(action)) {
            answer.putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData><Resp errCode=\"720\" errInfo=\"Device not ready\""
                    + " fCount=\"0\" fType=\"0\" nmPoints=\"0\" qScore=\"0\"/></PidData>");
        } else {
            answer.putExtra("RD_SERVICE_INFO", "<RDService status=\"NOTREADY\" info=\"Fingerprint device not attached\">"
                    + "<Interface id=\"CAPTURE\" path=\"" + ACTION_CAPTURE + "\"/>"
                    + "<Interface id=\"DEVICEINFO\" path=\"" + ACTION_INFO + "\"/></RDService>");
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
