package stubserver;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in backend's endpoints, keyed by path. Each feature area is one class in this folder
 * (AuthEndpoints, ...) with a {@code static void register(Registry r)} that StubServer calls, one
 * line per class. To add one:
 * <pre>
 *   r.session(ApiUrls.WALLET_BALANCE, call -> new JSONObject().put("balance", call.user.balance.toPlainString()).toString());
 * </pre>
 * The path is an ApiUrls/AppConstants constant (its path under the base URL is taken) or a plain
 * path such as "api/member_flags". An endpoint returns the plain reply text, a bare code ("1",
 * "2" ...) or JSON; StubServer encrypts it. Access:
 * open (no account: login, registration), user (customer_id and the saved password must match an
 * active account: PIN checks), session (also comman_token must be the account's current token:
 * everything else). Failing those gives the app's own codes: -5 unknown account (logout), -12
 * deactivated, -11 wrong password, -10 stale token (the app asks for the PIN). A path registered
 * twice (two constant names of one call) is an error: register the call once.
 */
public final class Registry {

    /** A POST endpoint: the reply text for a decoded request. */
    public interface Endpoint {
        String handle(Call call) throws Exception;
    }

    /** A plain GET (not encrypted): bytes for the rest of the path after the registered prefix, null if none. */
    public interface Resource {
        byte[] read(String rest, String remoteAddress) throws Exception;
    }

    enum Access { OPEN, USER, SESSION }

    static final class Entry {
        final Access access;
        final Endpoint endpoint;

        Entry(Access access, Endpoint endpoint) {
            this.access = access;
            this.endpoint = endpoint;
        }
    }

    final Map<String, Entry> endpoints = new HashMap<>();
    final Map<String, Resource> resources = new HashMap<>();
    final Map<String, Endpoint> callbacks = new HashMap<>();

    public void open(String url, Endpoint endpoint) {
        add(url, Access.OPEN, endpoint);
    }

    public void user(String url, Endpoint endpoint) {
        add(url, Access.USER, endpoint);
    }

    public void session(String url, Endpoint endpoint) {
        add(url, Access.SESSION, endpoint);
    }

    /** A provider's plain POST (a JSON body, not the app's envelope) telling of what it did; the reply is plain text. */
    public void callback(String url, Endpoint endpoint) {
        callbacks.put(path(url), endpoint);
    }

    /** A GET path ("ip"), or every path under a folder when it ends with "/" ("files/"). */
    public void resource(String url, Resource resource) {
        resources.put(path(url), resource);
    }

    private void add(String url, Access access, Endpoint endpoint) {
        if (endpoints.put(path(url), new Entry(access, endpoint)) != null) {
            throw new IllegalStateException("endpoint registered twice: " + path(url));
        }
    }

    /** "http://host:port/api/login" and "api/login" both give "api/login". */
    static String path(String url) {
        String path = url.contains("://") ? URI.create(url).getRawPath() : url;
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
