package fingerprint;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Capture settings for a fingerprint (RD service) device: the screens set the counts, type,
 * timeout and environment, then build the PID options from them. An instance also serves as a
 * task listener that needs nothing from the task's result.
 */
public final class FingerprintConfig implements OnSuccessListener<Object> {

    public static String fCount = "1";
    public static String fType = "0";
    public static String iCount = "0";
    public static String pCount = "0";
    public static String timeout = "10000";
    public static String wadh = "";
    public static String env = "P";

    public static String fingerCount = "1";
    public static String irisCount = "0";
    public static String faceCount = "0";
    public static String fingerType = "0";
    public static String posh = "";
    public static String environment = "P";

    /** PID options from fCount, fType, iCount, pCount, timeout, wadh and env. */
    public static String createPidOptions() {
        return "<PidOptions ver=\"1.0\"><Opts env=\"" + env + "\" fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" iCount=\"" + iCount + "\" pCount=\"" + pCount + "\" format=\"0\" pidVer=\"2.0\" timeout=\""
                + timeout + "\" wadh=\"" + wadh + "\" posh=\"UNKNOWN\" /></PidOptions>";
    }

    /** PID options from fingerCount, irisCount, faceCount, fingerType, timeout, posh and environment. */
    public static String save() {
        return "<PidOptions ver=\"1.0\"><Opts env=\"" + environment + "\" fCount=\"" + fingerCount + "\" fType=\""
                + fingerType + "\" iCount=\"" + irisCount + "\" pCount=\"" + faceCount + "\" format=\"0\" pidVer=\"2.0\" timeout=\""
                + timeout + "\" posh=\"" + (posh.isEmpty() ? "UNKNOWN" : posh) + "\" /></PidOptions>";
    }

    @Override
    public void onSuccess(Object result) {
    }
}
