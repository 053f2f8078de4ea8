/*
 * Read-only protobuf view of a request metric: three field-presence checks and getters for three
 * nested message types.
 */
package metrics;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.f_2;
import com.google.firebase.perf.v1.i_2;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NetworkMetricAccessor extends MessageLiteOrBuilder {
    boolean hasTimestamp();

    boolean hasCompleted();

    i_2 getStatus();

    boolean hasDetails();

    NetworkRequestMetric getMetric();

    f_2 getPayload();
}
