/*
 * Reports a location service reply to a task source. d0 reads the Status in the reply's field c.
 * It passes an ApiException with code 8 to c when that status is null, and passes TRUE to b when
 * the status's field d is zero. Otherwise it passes F's result for the status to c. The g override
 * does nothing.
 */
package app.results;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class LocationStatusCallback extends com.google.android.gms.internal.location.e {
    public final m6.h_2 taskSource;

    public LocationStatusCallback(m6.h_2 taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void g() {
    }

    @Override
    public final void d0(com.google.android.gms.internal.location.b_2 result) {
        Status status = result.c;
        m6.h_2 taskSource = this.taskSource;
        if (status == null) {
            taskSource.c(new ApiException(new Status(8, "Got null status from location service")));
        } else if (status.d == 0) {
            taskSource.b(Boolean.TRUE);
        } else {
            taskSource.c(f8.a_2.F(status));
        }
    }
}
