/*
 * Stand-in for the fingerprint reader that AEPS captures through. The reader is a device reached through its
 * vendor's RD service app with UIDAI's intents (in.gov.uidai.rdservice.fp.INFO and .CAPTURE); neither device nor
 * app is on this host, so the start installs this screen under the readers' package names. It answers as an RD
 * service whose device is attached: INFO returns RD_SERVICE_INFO with status READY, CAPTURE returns PID_DATA with
 * errCode 0, made from the request's PID_OPTIONS (finger count and type, PID version, environment). The encrypted
 * biometric block, session key and HMAC are random bytes: there is no finger and no UIDAI key here.
 */
package rdservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RDServiceActivity extends Activity {
    static final String ACTION_INFO = "in.gov.uidai.rdservice.fp.INFO";
    static final String ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        String device = getIntent().getPackage() == null ? getPackageName() : getIntent().getPackage();
        Intent answer = new Intent();
        if (ACTION_CAPTURE.equals(action)) {
            String options = getIntent().getStringExtra("PID_OPTIONS");
            String fCount = option(options, "fCount", "1");
            answer.putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData>"
                    + "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + fCount + "\" fType=\""
                    + option(options, "fType", "0") + "\" iCount=\"" + option(options, "iCount", "0")
                    + "\" pCount=\"" + option(options, "pCount", "0") + "\" pType=\"\" nmPoints=\"" + (30 * Integer.parseInt(fCount))
                    + "\" qScore=\"70\"/>"
                    + "<DeviceInfo dpId=\"" + device + "\" rdsId=\"" + device + ".rd\" rdsVer=\"1.0.0\" dc=\"" + random(16)
                    + "\" mi=\"FP-READER\" mc=\"" + random(32) + "\">"
                    + "<additional_info><Param name=\"srno\" value=\"SR" + Math.abs(device.hashCode()) + "\"/>"
                    + "<Param name=\"sysid\" value=\"" + random(8) + "\"/>"
                    + "<Param name=\"ts\" value=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date())
                    + "\"/></additional_info></DeviceInfo>"
                    + "<Skey ci=\"" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "\">" + random(256) + "</Skey>"
                    + "<Hmac>" + random(48) + "</Hmac>"
                    + "<Data type=\"" + ("1".equals(option(options, "format", "0")) ? "P" : "X") + "\">" + random(512) + "</Data>"
                    + "</PidData>");
        } else {
            answer.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"" + device + " fingerprint device ready\">"
                    + "<Interface id=\"CAPTURE\" path=\"" + ACTION_CAPTURE + "\"/>"
                    + "<Interface id=\"DEVICEINFO\" path=\"" + ACTION_INFO + "\"/></RDService>");
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    /** An attribute of the request's Opts element, or the given default. */
    private static String option(String options, String name, String fallback) {
        Matcher value = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(options == null ? "" : options);
        return value.find() ? value.group(1) : fallback;
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
