package aeps;

/**
 * One fingerprint capture as the RD service returns it (UIDAI's PID block): the response codes,
 * the device's identity, the encrypted session key, its HMAC and the encrypted biometric data.
 */
public class PidData {
    public String errCode = "", errInfo = "", fCount = "", fType = "", iCount = "", pCount = "", pType = "",
            nmPoints = "", qScore = "";
    public String dpId = "", rdsId = "", rdsVer = "", dc = "", mi = "", mc = "";
    public String ci = "", sessionKey = "", hmac = "", pidDataType = "", pidData = "";
    public String srno = "", sysid = "", ts = "";
}
