package com.fennotro.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.bb_2;
import com.google.android.gms.internal.firebase_auth_api.dc_2;
import com.google.android.gms.internal.firebase_auth_api.mb_2;
import com.google.android.gms.internal.firebase_auth_api.qd_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.measurement.internal.h6_2;
import com.google.android.gms.measurement.internal.k3_2;
import com.google.android.gms.measurement.internal.o7_2;
import com.google.android.gms.measurement.internal.p4_2;
import com.google.android.gms.measurement.internal.u7_2;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The runtime type of delegate depends on which constructor was used. Each interface method casts
 * delegate to the type it needs, so calling it on an instance built for another role throws
 * ClassCastException.
 */
public final class ClientAdapter implements dc_2, k5.n, u7_2, m6.e, s8.a_2, io.grpc.internal.d1_2 {
    public static ClientAdapter instance;
    public static Context appContext;
    public Object delegate;

    /**
     * appContext must already be set, which only the Context constructor does. delegate is created
     * once and reused afterwards.
     */
    public final q2.g_2 initClient() {
        if (this.delegate == null) {
            delegate = r2.n.a(appContext.getApplicationContext());
        }
        return (q2.g_2) delegate;
    }

    /**
     * The instance is created once. A context passed on any later call is ignored.
     */
    public static synchronized ClientAdapter getInstance(Context context) {
        if (instance == null) instance = new ClientAdapter(context);
        return instance;
    }

    public ClientAdapter(Context context) {
        // This assignment must come before initClient, which reads appContext.
        appContext = context;
        delegate = initClient();
    }

    // 3 holds a map, 13 a counter, anything else an asynchronous main-thread handler
    public ClientAdapter(int i) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        switch (i) {
            case 3:
                delegate = new HashMap();
                return;
            case 13:
                delegate = new AtomicLong();
                return;
            default:
                Looper myLooper = Looper.getMainLooper();
                // API 28 and later offer createAsync. Older versions reach the three-argument
                // Handler constructor by reflection, where true asks for an asynchronous handler.
                if (Build.VERSION.SDK_INT >= 28) {
                    this.delegate = Handler.createAsync(myLooper);
                } else {
                    try {
                        this.delegate = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(myLooper, null, true);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        // If that constructor cannot be reached, this falls back to an ordinary
                        // handler on the main looper.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        this.delegate = new Handler(myLooper);
                    } catch (InvocationTargetException e2) {
                        // Exceptions thrown inside the constructor are rethrown unwrapped when
                        // they are runtime exceptions or errors. Any other exception is wrapped in
                        // a RuntimeException.
                        Throwable cause = e2.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
        }
    }

    public ClientAdapter(Object obj, int i) {
        this.delegate = obj;
    }

    public ClientAdapter(o8.m0_2 source) {
        m5.p_2.i(source);
        this.delegate = source;
    }

    public ClientAdapter(String str) {
        m5.p_2.f(str);
        this.delegate = str;
    }

    @Override
    public final void b() {
        ((AtomicLong) this.delegate).getAndAdd(1);
    }

    @Override
    public final void onSuccess(Object obj) {
        String str = (String) obj;
        ((m6.h_2) this.delegate).b(new o8.a0_2(null, str));
    }

    @Override
    public final void d(String str) {
        Status status = o8.i_2.a(str);
        ((bb_2) this.delegate).c(status);
    }

    @Override
    public final void c(mb_2 result) {
        qd_2 response = (qd_2) result;
        ((bb_2) this.delegate).a(response.c);
    }

    @Override
    public final void e(com.google.android.gms.common.api.a_2.e apiClient, Object obj) {
        e6.d_2 request = (e6.d_2) this.delegate;
        m5.b_2 client = (com.google.android.gms.internal.location.r_2) apiClient;
        m6.h_2 taskSource = (m6.h_2) obj;
        f.l_2 callback = new f.l_2(taskSource, 5);
        // This throws when request is null, before any call to the client.
        m5.p_2.a("locationSettingsRequest can't be null nor empty.", request != null);
        com.google.android.gms.internal.location.q_2 listener = new com.google.android.gms.internal.location.q_2(callback);
        ((com.google.android.gms.internal.location.h_2) client.x()).p(request, listener);
    }

    @Override
    public final void a(String str, Bundle bundle) {
        // An empty or null str is not forwarded. An error is logged instead when x is present.
        if (TextUtils.isEmpty(str)) {
            p4_2 measurement = ((o7_2) this.delegate).x;
            if (measurement != null) {
                k3_2 logger = measurement.u;
                p4_2.l(logger);
                logger.p.b("AppId not known when logging event", "_err");
            }
            return;
        }
        ((o7_2) this.delegate).a().p(new h6_2(this, str, bundle));
    }

    @Override
    public final void i(Bundle bundle) {
        ((j8.a_2) this.delegate).d("clx", "_ae", bundle);
    }

    public ClientAdapter(Object obj) {
        this.delegate = obj;
    }

    /**
     * Maps column 0 to column 1 for every row. If the same key appears twice, the later row wins.
     * A null cursor or zero rows gives an immutable empty map.
     */
    public final Object readAllAsMap() {
        g4_2 source = (g4_2) this.delegate;
        Cursor query = source.a.query(source.b, g4_2.i, null, null, null);
        Object obj = Collections.emptyMap();
        if (query == null) {
            return obj;
        }
        try {
            int count = query.getCount();
            if (count == 0) {
                return Collections.emptyMap();
            }
            Map map;
            // 256 rows or fewer use p.b_2 sized to count. Larger results use a HashMap with load
            // factor 1.0, so count entries fit without a resize.
            if (count <= 256) {
                map = new p.b_2<>(count);
            } else {
                map = new HashMap(count, 1.0f);
            }
            while (query.moveToNext()) {
                map.put(query.getString(0), query.getString(1));
            }
            return map;
        } finally {
            // The cursor is closed on every path, including the early return when there are zero
            // rows.
            query.close();
        }
    }
}
