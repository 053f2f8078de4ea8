package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's state, kept in memory: the accounts and their sessions. Endpoint classes
 * add their own state here (one field each) as they need it. Callers hold the lock of this object
 * (StubServer does, for each request).
 */
public final class Backend {

    /** The account the start and the tests log in with. */
    public static final String DEMO_MOBILE = "9876543210";
    public static final String DEMO_PASSWORD = "password1";
    public static final String DEMO_PIN = "1234";

    public final List<User> users = new ArrayList<>();
    /** Files the app reads under "files/" (AppConstants' image bases), by name: uploads and what endpoints add. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Backend() {
        User demo = addUser(DEMO_MOBILE, DEMO_PASSWORD, DEMO_PIN);
        demo.displayId = "RT1001";
        demo.firstName = "Demo";
        demo.lastName = "Retailer";
        demo.email = "retailer@example.com";
        demo.balance = new BigDecimal("5000.00");
    }

    public User addUser(String mobile, String password, String pin) {
        User user = new User(String.valueOf(101 + users.size()));
        user.displayId = "RT" + user.id;
        user.mobile = mobile;
        user.password = password;
        user.pin = pin;
        user.customerType = "5";
        users.add(user);
        return user;
    }

    public User byId(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public User byMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public User byEmail(String email) {
        for (User user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Keeps an uploaded file under "files/" and gives the name to put in replies. */
    public String keep(Call.Upload upload) {
        String name = (files.size() + 1) + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload.content);
        return name;
    }

    /** Starts a new session of the user: a fresh token, which makes the older one stale. */
    public String newToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        user.token = hex.toString();
        return user.token;
    }
}
