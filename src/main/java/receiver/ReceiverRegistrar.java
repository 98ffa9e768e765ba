/*
 * Registers four broadcast receivers once and removes them once, with the registered flag making
 * repeated calls to either method do nothing. register builds each filter and sets the flag only
 * after all four registrations. unregister clears the flag first, then removes each receiver in
 * turn.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.dream3.CloseUtils;

/**
 * Registers the main screen's four state receivers (dream state, clock and exact-alarm changes,
 * playback state, morning state) while the user is signed in, and unregisters them on sign-out or
 * consent withdrawal. Registering twice or unregistering when not registered does nothing.
 */
public final class ReceiverRegistrar {
    public final Context context;
    public final BroadcastReceiver dreamReceiver;
    public final BroadcastReceiver clockReceiver;
    public final BroadcastReceiver playbackReceiver;
    public final BroadcastReceiver stateReceiver;
    /**
     * Set true only at the end of register and set false at the start of unregister.
     */
    public boolean registered;

    /**
     * The parameters come in the order state, dream, playback, clock, which is not the field
     * order, so callers must pass them in exactly this order.
     */
    public ReceiverRegistrar(Context context, BroadcastReceiver stateReceiver, BroadcastReceiver dreamReceiver, BroadcastReceiver playbackReceiver, BroadcastReceiver clockReceiver) {
        this.context = context;
        this.dreamReceiver = dreamReceiver;
        this.clockReceiver = clockReceiver;
        this.playbackReceiver = playbackReceiver;
        this.stateReceiver = stateReceiver;
    }

    public final void register() {
        if (this.registered) {
            return;
        }
        CloseUtils.registerReceiver(this.context, this.dreamReceiver, new IntentFilter("cn.alravio.chenhua.DREAM_STATE_CHANGED"));
        // One receiver hears three actions: time set, time zone change and the exact-alarm
        // permission state change. It is registered directly on the context, while the other three
        // go through CloseUtils.registerReceiver.
        IntentFilter clock = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        clock.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        clock.addAction("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");
        this.context.registerReceiver(this.clockReceiver, clock);
        CloseUtils.registerReceiver(this.context, this.playbackReceiver, new IntentFilter("com.yixu.chenhua.PLAYBACK_STATE_CHANGED"));
        CloseUtils.registerReceiver(this.context, this.stateReceiver, new IntentFilter("cn.alravio.chenhua.STATE_CHANGED"));
        this.registered = true;
    }

    public final void unregister() {
        if (!this.registered) {
            return;
        }
        // The flag is cleared before the loop, so a later register call can run again even if
        // removing a receiver fails.
        this.registered = false;
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{this.dreamReceiver, this.clockReceiver, this.playbackReceiver, this.stateReceiver}) {
            // The platform throws IllegalArgumentException for a receiver that is not registered.
            // Ignoring it lets the loop still remove the remaining receivers.
            try {
                this.context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
