package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** One decoded request to the stand-in backend: the app's JSON, uploaded files, the caller and the state. */
public final class Call {

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String fileName;
        public final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    public final String path;
    /** The decrypted "data" object: the caller's keys plus securityToken, comman_token, customer_id, password, firebase_token. */
    public final JSONObject json;
    public final Map<String, Upload> files = new HashMap<>();
    public final String remoteAddress;
    public final Backend backend;
    /** The signed-in account (endpoints registered with Registry.user or Registry.session), else null. */
    public User user;

    Call(String path, JSONObject json, String remoteAddress, Backend backend) {
        this.path = path;
        this.json = json;
        this.remoteAddress = remoteAddress;
        this.backend = backend;
    }

    /** A request key's value, "" when absent. */
    public String param(String key) {
        return json.optString(key, "");
    }
}
