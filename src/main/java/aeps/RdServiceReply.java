/*
 * Turns the XML strings an RD service puts in its result Intent extras into value objects:
 * readDeviceInfo builds an RdDeviceInfo from the root element's attributes, and readPidData fills
 * a PidData from the Resp, DeviceInfo, Param, Skey, Hmac and Data elements. Both use parse, which
 * builds a new DOM document from the string, and both return null on a null Intent or missing
 * extra, on a not-ready or error state and on any parse failure, so callers need only a null
 * check.
 */
package aeps;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a fingerprint reader's RD service replies (UIDAI's RD_SERVICE_INFO and PID_DATA).
 */
public final class RdServiceReply {
    private RdServiceReply() {
    }

    /**
     * The device state from an RD service's INFO reply, or null when the reply is missing or the
     * device is not ready for a capture (the service's message is then shown).
     */
    public static RdDeviceInfo readDeviceInfo(Activity activity, Intent data) {
        // A null Intent and an Intent without the extra are treated alike.
        String xml = data == null ? null : data.getStringExtra("RD_SERVICE_INFO");
        if (xml == null) {
            return null;
        }
        try {
            // DOM getAttribute returns an empty string for an absent attribute, so a root with no
            // status counts as not READY and shows an empty message.
            Element service = parse(xml).getDocumentElement();
            RdDeviceInfo info = new RdDeviceInfo(service.getAttribute("status"), service.getAttribute("info"));
            if (!info.status.equals("READY")) {
                Toast.makeText(activity, info.info, Toast.LENGTH_SHORT).show();
                return null;
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The capture from an RD service's CAPTURE reply, or null when the reply is missing or reports
     * an error, errCode other than 0 (the service's errInfo is then shown).
     */
    public static PidData readPidData(Activity activity, Intent data, RdDeviceInfo device) {
        String xml = data == null ? null : data.getStringExtra("PID_DATA");
        if (xml == null) {
            return null;
        }
        try {
            Document document = parse(xml);
            PidData pid = new PidData();
            // Elements are looked up through first, which searches the whole document at any
            // depth. With no Resp element, errCode keeps PidData's default "", which is not "0",
            // so the capture is refused with an empty message.
            Element resp = first(document, "Resp");
            if (resp != null) {
                pid.errCode = resp.getAttribute("errCode");
                pid.errInfo = resp.getAttribute("errInfo");
                pid.fCount = resp.getAttribute("fCount");
                pid.fType = resp.getAttribute("fType");
                pid.iCount = resp.getAttribute("iCount");
                pid.pCount = resp.getAttribute("pCount");
                pid.pType = resp.getAttribute("pType");
                pid.nmPoints = resp.getAttribute("nmPoints");
                pid.qScore = resp.getAttribute("qScore");
            }
            if (!pid.errCode.equals("0")) {
                Toast.makeText(activity, pid.errInfo, Toast.LENGTH_SHORT).show();
                return null;
            }
            Element deviceInfo = first(document, "DeviceInfo");
            if (deviceInfo != null) {
                pid.dpId = deviceInfo.getAttribute("dpId");
                pid.rdsId = deviceInfo.getAttribute("rdsId");
                pid.rdsVer = deviceInfo.getAttribute("rdsVer");
                pid.dc = deviceInfo.getAttribute("dc");
                pid.mi = deviceInfo.getAttribute("mi");
                pid.mc = deviceInfo.getAttribute("mc");
            }
            // Every Param element is read; names other than srno, sysid and ts are ignored, and a
            // repeated name keeps its last value.
            NodeList params = document.getElementsByTagName("Param");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                String value = param.getAttribute("value");
                switch (param.getAttribute("name")) {
                    case "srno":
                        pid.srno = value;
                        break;
                    case "sysid":
                        pid.sysid = value;
                        break;
                    case "ts":
                        pid.ts = value;
                        break;
                }
            }
            Element skey = first(document, "Skey");
            if (skey != null) {
                pid.ci = skey.getAttribute("ci");
                // getTextContent returns all text of the element, surrounding whitespace included.
                pid.sessionKey = skey.getTextContent();
            }
            Element hmac = first(document, "Hmac");
            if (hmac != null) {
                pid.hmac = hmac.getTextContent();
            }
            Element pidBlock = first(document, "Data");
            if (pidBlock != null) {
                pid.pidDataType = pidBlock.getAttribute("type");
                pid.pidData = pidBlock.getTextContent();
            }
            return pid;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The first element with this tag in document order, or null when there is none.
     */
    private static Element first(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }
}
