/*
 * Checks ids against a fixed array of seven controllers, each built from the application context
 * and the task executor. Every method runs under the lock object c. Method a reports an id as free
 * unless some controller with a non-null b, for which c(b) holds, lists the id in its a. Method b
 * keeps the ids that pass a and hands them to the callback's e. Method c passes a new collection
 * to the controllers in three passes, and d empties each controller's non-empty a.
 */
package u1;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

import p1.h_2;

import v1.e;
import v1.f_2;
import v1.g_2;

public final class d_2 implements v1.c_2.a_2 {
    public static final String d = h_2.e("WorkConstraintsTracker");
    public final c_2 a;
    public final v1.c_2<?>[] b;
    public final Object c;

    public d_2(Context context, a2.a_2 taskExecutor, c_2 callback) {
        Context applicationContext = context.getApplicationContext();
        this.a = callback;
        this.b = new v1.c_2[]{new v1.a_2(applicationContext, taskExecutor), new v1.b_2(applicationContext, taskExecutor), new v1.h_2(applicationContext, taskExecutor), new v1.d_2(applicationContext, taskExecutor), new g_2(applicationContext, taskExecutor), new f_2(applicationContext, taskExecutor), new e(applicationContext, taskExecutor)};
        this.c = new Object();
    }

    public final void c(Collection collection) {
        // Each controller's d is cleared before any controller receives the collection, and it is
        // set back to this only after all of them have received it.
        synchronized (this.c) {
            for (v1.c_2 controller : this.b) {
                if (controller.d != null) {
                    controller.d = null;
                    controller.e(null, controller.b);
                }
            }
            for (v1.c_2<?> controller : this.b) {
                controller.d(collection);
            }
            for (v1.c_2 controller : this.b) {
                // Only controllers not already pointing at this get e(this, b), so the call is
                // made at most once per controller in each pass.
                if (controller.d != this) {
                    controller.d = this;
                    controller.e(this, controller.b);
                }
            }
        }
    }

    public final void b(ArrayList list) {
        synchronized (this.c) {
            ArrayList<String> metIds = new ArrayList<>();
            for (String id : (ArrayList<String>) list) {
                if (a(id)) {
                    h_2.c().a(d, String.format("Constraints met for %s", id));
                    metIds.add(id);
                }
            }
            c_2 callback = this.a;
            // A null callback drops the result, although the ids have still been checked and
            // logged.
            if (callback != null) {
                callback.e(metIds);
            }
        }
    }

    public final boolean a(String id) {
        synchronized (this.c) {
            int i = 0;
            while (true) {
                v1.c_2[] controllers = this.b;
                if (i < controllers.length) {
                    v1.c_2 controller = controllers[i];
                    Object value = controller.b;
                    // The first controller that matches returns false at once, and the rest are
                    // not checked.
                    if (value != null && controller.c(value) && controller.a.contains(id)) {
                        h_2.c().a(d, String.format("Work %s constrained by %s", id, controller.getClass().getSimpleName()));
                        return false;
                    }
                    i++;
                } else {
                    return true;
                }
            }
        }
    }

    public final void d() {
        synchronized (this.c) {
            for (v1.c_2 controller : this.b) {
                ArrayList ids = controller.a;
                // Only non-empty lists are cleared, so c.b(controller) is called only for
                // controllers that held ids.
                if (!ids.isEmpty()) {
                    ids.clear();
                    controller.c.b(controller);
                }
            }
        }
    }
}
