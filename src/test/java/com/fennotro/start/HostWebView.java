package com.fennotro.start;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fennotro.data.ServerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host configuration (src/test/resources/robolectric.properties): the WebView as on a device, where Robolectric's
 * tells its clients of no page and runs no script. A page that it loads starts and finishes, its clients told so;
 * a page of the stand-in backend (under the app's base URL setting; no other site is fetched here) is fetched and its
 * inline scripts run in it, and a "javascript:" URL runs as script in the page (Rhino), on the main thread, where
 * each object added with addJavascriptInterface stands under its name with its @JavascriptInterface methods; a
 * script's error is logged, as a page's console would.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);
    private final Map<String, Object> bridges = new HashMap<>();
    private Scriptable page;

    {
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            new Handler(Looper.getMainLooper()).post(() -> run(url.substring("javascript:".length())));
        } else {
            page = null;
            super.loadUrl(url, headers);
            if (url.startsWith(ServerSettings.baseUrl())) {
                for (Matcher script = SCRIPT.matcher(fetch(url)); script.find(); ) {
                    String code = script.group(1);
                    new Handler(Looper.getMainLooper()).post(() -> run(code));
                }
            }
        }
    }

    /** The page's content, empty when the stand-in has no such page. */
    private static String fetch(String url) {
        try (InputStream content = new URL(url).openStream()) {
            return new String(content.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private void run(String script) {
        Context js = Context.enter();
        try {
            js.setOptimizationLevel(-1);
            if (page == null) {
                page = js.initStandardObjects();
                page.put("window", page, page);
            }
            for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
                page.put(bridge.getKey(), page, bridge(bridge.getValue()));
            }
            js.evaluateString(page, script, "javascript", 1, null);
        } catch (RhinoException e) {
            Log.w("WebView", "script error: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** The object as the page sees it: a function for each @JavascriptInterface method, picked by name and count. */
    private static Scriptable bridge(Object object) {
        Scriptable bridge = new NativeObject();
        for (Method method : object.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
            bridge.put(method.getName(), bridge, new BaseFunction() {
                @Override
                public Object call(Context js, Scriptable scope, Scriptable self, Object[] args) {
                    for (Method called : object.getClass().getMethods()) {
                        if (called.getName().equals(method.getName()) && called.getParameterCount() == args.length
                                && called.isAnnotationPresent(JavascriptInterface.class)) {
                            Object[] values = new Object[args.length];
                            for (int i = 0; i < args.length; i++) {
                                values[i] = Context.jsToJava(args[i], called.getParameterTypes()[i]);
                            }
                            try {
                                called.setAccessible(true);
                                return Context.javaToJS(called.invoke(object, values), scope);
                            } catch (ReflectiveOperationException e) {
                                throw Context.throwAsScriptRuntimeEx(e);
                            }
                        }
                    }
                    throw ScriptRuntime.typeError("no method " + method.getName() + " for " + args.length + " arguments");
                }
            });
        }
        return bridge;
    }
}
