package app.dream3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.playback.RoutineSnapshot;
import commerce.CommerceCapabilities;
import commerce.CommerceOrderSummary;
import commerce.PaymentProviderCapabilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Closing, permission and snapshot helpers shared by the app. */
public final class CloseUtils {
    private CloseUtils() {
    }

    /** Closes the resource; with a pending failure, a failure to close is added to it as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Registers a receiver that only this app's broadcasts reach. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static ColorStateList checkboxTint(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }

    /** The snapshot as JSON, topics sorted so equal settings give equal text. */
    public static String snapshotOf(RoutineSnapshot snapshot) {
        try {
            List topics = new ArrayList<>(snapshot.topics);
            Collections.sort(topics);
            return new JSONObject().put("scriptStyle", snapshot.scriptStyle)
                    .put("targetDurationSeconds", snapshot.targetDurationSeconds)
                    .put("topics", new JSONArray(topics)).put("customRequest", snapshot.customRequest)
                    .put("locationCity", snapshot.locationCity).put("cityAware", snapshot.cityAware)
                    .put("voiceId", snapshot.voiceId).put("bgmId", snapshot.bgmId)
                    .put("playbackHour", snapshot.playbackHour).put("playbackMinute", snapshot.playbackMinute)
                    .put("snappedAtMillis", snapshot.snappedAtMillis).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads what {@link #snapshotOf} wrote; null for a blank or unreadable text. */
    public static RoutineSnapshot parseSnapshot(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            Set topics = new LinkedHashSet<>();
            JSONArray array = o.optJSONArray("topics");
            for (int i = 0; array != null && i < array.length(); i++) {
                topics.add(array.getString(i));
            }
            return new RoutineSnapshot(o.getString("scriptStyle"), o.getInt("targetDurationSeconds"), topics,
                    o.optString("customRequest", ""), o.optString("locationCity", ""), o.optBoolean("cityAware"),
                    o.getString("voiceId"), o.getString("bgmId"), o.getInt("playbackHour"), o.getInt("playbackMinute"),
                    o.optLong("snappedAtMillis"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether payment of the order may be started (again) under these capabilities. */
    public static boolean isEligible(CommerceOrderSummary order, CommerceCapabilities capabilities) {
        if (!capabilities.channelEnabled || !capabilities.purchaseAllowed || (order.productTestOnly && !capabilities.testPurchase)) {
            return false;
        }
        String provider = order.paymentProvider == null ? "" : order.paymentProvider.trim().toLowerCase(Locale.ROOT);
        for (Object o : capabilities.paymentProviders) {
            PaymentProviderCapabilities p = (PaymentProviderCapabilities) o;
            if (p.provider.trim().toLowerCase(Locale.ROOT).equals(provider) && p.channelSupported && p.createCheckout && p.confirmPurchase) {
                return true;
            }
        }
        return false;
    }
}
