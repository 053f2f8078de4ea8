package com.fennotro.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fennotro.EnterPIN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    private final List<String> replies = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() throws Exception {
        StubServer.startForApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void signOut() {
        AppUtils.authToken = "";
        AppUtils.sessionKey = "";
    }

    private String post(String url, HashMap<String, String> params) throws InterruptedException {
        replies.clear();
        new ApiRequestTask(activity, activity, url, params, (reply, failed) -> replies.add(failed ? "failed" : reply), false).send();
        for (int i = 0; i < 400 && replies.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(0);
    }

    @Test
    public void loginOpensASessionThatAStaleTokenSendsBackToThePin() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(Backend.DEMO_MOBILE));
        params.put("password", AppUtils.encrypt("wrong-password"));
        assertEquals("4", post(ApiUrls.LOGIN, params));

        params.put("password", AppUtils.encrypt(Backend.DEMO_PASSWORD));
        JSONObject session = new JSONObject(post(ApiUrls.LOGIN, params));
        assertEquals("1", session.getString("status"));

        AppUtils.saveLoginCredentials(activity, Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        AppUtils.authToken = session.getString("customer_id");
        AppUtils.sessionKey = "stale";
        HashMap<String, String> token = new HashMap<>();
        token.put("firebase_token", AppUtils.encrypt("device"));
        assertEquals("failed", post(ApiUrls.firebaseToken, token));
        assertEquals(EnterPIN.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
