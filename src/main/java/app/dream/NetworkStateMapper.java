/*
 * A function object with two behaviours over one NetworkSession, chosen by kind. Kind 0 builds a
 * task scheduler for a TaskPair. Any other kind logs a network state change as telemetry and
 * returns Unit.
 */
package app.dream;

import app.chunking.MapUtils;
import functions.Mapper;
import app.review.CallbackAdapter;
import app.tuple.Pair;
import kotlin.Unit;

public final class NetworkStateMapper implements Mapper {
    public final NetworkSession session;
    public final int kind;

    public NetworkStateMapper(NetworkSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final Object invoke(Object state) {
        switch (kind) {
            case 0: {
                TaskPair taskPair = (TaskPair) state;
                // Both request tasks share this one callback instance and differ only in their
                // kind argument, 0 and 1.
                NetworkStateCallback callback = new NetworkStateCallback(taskPair);
                NetworkTaskScheduler scheduler = new NetworkTaskScheduler(new NetworkRequestTask(session, callback, 0), new NetworkRequestTask(session, callback, 1), new CallbackAdapter(taskPair, 1, session));
                return scheduler;
            }
            default: {
                PickupNetworkState pickupState = (PickupNetworkState) state;
                EventTelemetry recorder = EventTelemetry.instance;
                // The session's experienceId is passed as the event argument, and phaseName is
                // reported under the key phase.
                String event = session.experienceId;
                String category = session.phaseName;
                Pair phase = new Pair("phase", category);
                // The state's boxed Boolean fields go into the pairs as they are, null included.
                Boolean available = pickupState.available;
                Pair avail = new Pair("available", available);
                Boolean internet = pickupState.internet;
                Pair net = new Pair("internet", internet);
                Boolean validated = pickupState.validated;
                Pair val = new Pair("validated", validated);
                Boolean blocked = pickupState.blocked;
                Pair block = new Pair("blocked", blocked);
                String transport = pickupState.transport;
                Pair trans = new Pair("transport", transport);
                EventTelemetry.recordEventWithFields(event, "network_changed", MapUtils.mapOf(phase, avail, net, val, block, trans));
                return Unit.INSTANCE;
            }
        }
    }
}
