/*
 * One callback object whose role is picked by the interface method called and by kind. It forwards
 * analytics events as breadcrumbs, passes token results and errors on, counts down a latch, copies
 * a stream to a file through a pooled buffer and checks asset pack files against a list. Every
 * method works through the single target field, whose type must match the role in use. Calling b
 * replaces target, and transformBounds returns a new instance instead of changing this one.
 */
package app.core;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.bb_2;
import com.google.android.gms.internal.firebase_auth_api.dc_2;
import com.google.android.gms.internal.firebase_auth_api.mb_2;
import com.google.android.gms.internal.firebase_auth_api.md_2;
import com.google.android.gms.measurement.internal.k3_2;
import com.google.android.gms.measurement.internal.p4_2;
import com.google.android.play.core.assetpacks.t_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlexibleCallback implements m3.a_2, dc_2, m6.e, m6.d_2, m6.b_2, c8.c_2, s8.b_2, t8.b_2 {
    public final int kind;
    /**
     * Each method casts this to a different type; a wrong type throws ClassCastException.
     */
    public Object target;

    public FlexibleCallback(int kind) {
        this.kind = kind;
        if(kind == 12) {
            target = rb.a_2.e;
        }
    }

    public FlexibleCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // The argument is not used; this form always waits on a fresh latch.
    public FlexibleCallback(Object target) {
        this.kind = 6;
        this.target = new CountDownLatch(1);
    }

    public FlexibleCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(String name, Bundle params) {
        // Events are dropped silently until b has stored a handler here.
        t8.a_2 breadcrumbHandler = (t8.a_2)this.target;
        if (breadcrumbHandler != null) {
            try {
                // Example: event "purchase" with value=5 becomes
                // $A$:{"name":"purchase","parameters":{"value":5}}.
                String breadcrumb = "$A$:" + bundleToJson(name, params);
                breadcrumbHandler.a(breadcrumb);
            } catch (JSONException e) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }

        }
    }

    /**
     * Copies every bundle key with its raw value into a nested parameters object; a null bundle
     * throws NullPointerException.
     */
    public static String bundleToJson(String name, Bundle bundle) throws JSONException {
        JSONObject eventJson = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        Iterator iterator = bundle.keySet().iterator();

        while(iterator.hasNext()) {
            String paramName = (String)iterator.next();
            paramsJson.put(paramName, bundle.get(paramName));
        }

        eventJson.put("name", name);
        eventJson.put("parameters", paramsJson);
        return eventJson.toString();
    }

    @Override
    public final void b(t8.a_2 breadcrumbReceiver) {
        // Overwrites whatever target held, so this instance now serves as an analytics breadcrumb
        // source.
        this.target = breadcrumbReceiver;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public final void c(mb_2 response) {
        // Only the field c of the response is passed on; the cast fails for any mb_2 that is not
        // an md_2.
        md_2 tokenResponse = (md_2)response;
        ((bb_2)this.target).a(tokenResponse.c);
    }

    @Override
    public final void d(String error) {
        // The error string is turned into a Status by o8.i_2.a before it reaches the target.
        Status status = o8.i_2.a(error);
        ((bb_2)this.target).c(status);
    }

    @Override
    public final void f(Exception exception) {
        switch (this.kind) {
            case 6:
                ((CountDownLatch)this.target).countDown();
                break;
            // Any other kind logs the failure and still reports a result to the target, an o8.a0_2
            // built from two nulls, so the caller's flow continues.
            default:
                Log.e("b0", String.format("Failed to get reCAPTCHA token with error [%s]- calling backend without app verification", exception.getMessage()));
                ((m6.h_2)this.target).b(new o8.a0_2(null, null));
                break;
        }
    }

    /**
     * Valid only when target is a CountDownLatch, as the one-argument constructor sets up.
     */
    @Override
    public final void e() {
        ((CountDownLatch)this.target).countDown();
    }

    @Override
    public final boolean h(Object object, File file, m3.d_2 options) {
        InputStream data = (InputStream)object;
        // Borrows a 64 KiB byte array from the pool held in target; finally returns it to the pool
        // even if writing fails.
        byte[] buffer = ((com.bumptech.glide.load.engine.bitmap_recycle.b_2)this.target).c(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;

        try {
            os = new FileOutputStream(file);
            int n;
            while((n = data.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }

            // Closing inside try makes a flush or close failure count as an error; the second
            // close in finally is then harmless.
            os.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {}
            }
            ((com.bumptech.glide.load.engine.bitmap_recycle.b_2)this.target).put(buffer);
        }
        // True only when the whole stream was copied and the file closed; the input stream itself
        // is left open.
        return success;
    }

    @Override
    public final void onSuccess(Object value) {
        switch (this.kind) {
            case 6:
                ((CountDownLatch)this.target).countDown();
                break;
            default:
                // value lists the names to keep; each file from packStorage.e() missing from it
                // goes to t_2.g unless t_2.b gives the same number as current. Example: list [a],
                // files a and b, b reads 3 while current is 4, so only b is passed on.
                t_2 packStorage = (t_2)this.target;
                List<String> _assetPackVersions = (List<String>)value;
                int current = packStorage.b.a();
                Iterator iterator = ((ArrayList<File>)packStorage.e()).iterator();

                while(iterator.hasNext()) {
                    File child = (File)iterator.next();
                    if (!_assetPackVersions.contains(child.getName())) {
                        int assetVersion = t_2.b(child, true);
                        if (assetVersion != current) {
                            t_2.g(child);
                        }
                    }
                }
                break;
        }
    }

    public final FlexibleCallback transformBounds(lc.b_2 func) {
        List<lc.a_2> transformedAreasOfInterest = new ArrayList();
        Iterator iterator = ((List)this.target).iterator();

        while(iterator.hasNext()) {
            lc.a_2 areaOfInterest = (lc.a_2)iterator.next();
            // Starts inverted, Float.MAX_VALUE on left/top and its negative on right/bottom, so it
            // encloses nothing before the four mapped corners are folded in by lc.a_2.d.
            RectF boundsCopy = new RectF(3.4028235E38F, 3.4028235E38F, -3.4028235E38F, -3.4028235E38F);
            PointF temp = new PointF();
            RectF originalBounds = areaOfInterest.c;
            temp.set(originalBounds.left, originalBounds.top);
            temp = func.b(temp);
            lc.a_2.d(boundsCopy, temp);
            temp.set(originalBounds.right, originalBounds.top);
            temp = func.b(temp);
            lc.a_2.d(boundsCopy, temp);
            temp.set(originalBounds.right, originalBounds.bottom);
            temp = func.b(temp);
            lc.a_2.d(boundsCopy, temp);
            temp.set(originalBounds.left, originalBounds.bottom);
            temp = func.b(temp);
            lc.a_2.d(boundsCopy, temp);
            lc.a_2 transformedAreaOfInterest = new lc.a_2(areaOfInterest.d, boundsCopy);
            transformedAreasOfInterest.add(transformedAreaOfInterest);
        }

        // Returns a new instance with kind 13 holding the mapped list; this instance's list is
        // left unchanged.
        return new FlexibleCallback(transformedAreasOfInterest, 13);
    }
    public final boolean shouldLog() {
        // A non-empty d on the target turns logging off outright; otherwise the logger's tag
        // decides at debug level 3.
        if(!TextUtils.isEmpty(((p4_2)this.target).d)) {
            return false;
        } else {
            k3_2 logger = ((p4_2)this.target).u;
            p4_2.l(logger);
            String tag = logger.t();
            return Log.isLoggable(tag, 3);
        }
    }
    public final List getSortedSubList(int topN, lc.b_2 transformFunc) {
        List textElements = new ArrayList();
        // Sorts the shared target list in place, so later readers of target see the new order.
        Collections.sort((List)this.target);
        Iterator iterator = ((List)this.target).iterator();

        while(iterator.hasNext()) {
            lc.a_2 areaOfInterest = (lc.a_2)iterator.next();
            RectF originalRect = areaOfInterest.c;
            textElements.add(transformFunc.a(areaOfInterest.d, originalRect));
        }

        // Returns a view of the first min(topN, size) results, e.g. 5 areas with topN 3 give 3 and
        // topN 10 gives all 5; a negative topN throws.
        List topNTextElements = textElements.subList(0, Math.min(topN, textElements.size()));
        return topNTextElements;
    }

}
