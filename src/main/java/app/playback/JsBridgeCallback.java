/*
 * Serves two kinds of object. The bridge kind, made with a WebBridgeHost, sends one JSON result
 * back to a web page by evaluating a callBackFromNativeFunc call on window.AlipayJSBridge. The
 * kind made with no arguments gathers run lists and an ensureActive flag, then packs them into a
 * PlaylistChange through snapshot.
 */
package app.playback;

import app.chunking.ListUtils;
import android.text.TextUtils;

import web.WebBridgeHost;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;


public final class JsBridgeCallback {
    public final Object bridgeRef;
    public final Serializable extras;
    public final Serializable callbackId;
    /**
     * Set only once a result has actually been handed to the host; later sendResult calls then do
     * nothing.
     */
    public boolean sent;
    /** Kind without a bridge: what one PickupScheduler call started, cancelled and skipped. */
    public ArrayList startedRuns, cancelledRuns, skippedRequests;
    public boolean ensureActive;

    public JsBridgeCallback() {
        // In this kind, bridgeRef, extras and callbackId point at the same three lists as
        // startedRuns, cancelledRuns and skippedRequests.
        bridgeRef = startedRuns = new ArrayList<>();
        extras = cancelledRuns = new ArrayList<>();
        callbackId = skippedRequests = new ArrayList<>();
    }

    public void sendResult(JSONObject jSONObject) {
        if (this.sent) {
            return;
        }
        Reference reference = (WeakReference) this.bridgeRef;
        WebBridgeHost host = (WebBridgeHost) (reference == null ? null : reference.get());
        // If the host has been collected, nothing is sent and sent stays false, so a later call
        // can still try.
        if (host == null) {
            return;
        }
        this.sent = true;
        String id = (String) this.callbackId;
        // Single quotes are stripped from the id and the payload because both are placed inside
        // single-quoted JavaScript string literals; a payload of {"a":"it's"} is sent as
        // {"a":"its"}. An empty id or payload is sent as an empty literal.
        String safeId = TextUtils.isEmpty(id) ? "" : id.replace("'", "");
        String payload = jSONObject.toString();
        host.evaluate("javascript:window.AlipayJSBridge.callBackFromNativeFunc('" + safeId + "','"
                + (!TextUtils.isEmpty(payload) ? payload.replace("'", "") : "") + "');");
    }

    public PlaylistChange snapshot() {
        // Passes the three lists through ListUtils.toList, keeping their order: started,
        // cancelled, skipped, then ensureActive.
        return new PlaylistChange(ListUtils.toList(this.startedRuns), ListUtils.toList(this.cancelledRuns), ListUtils.toList(this.skippedRequests), this.ensureActive);
    }

    public JsBridgeCallback(WebBridgeHost webBridgeHost, String extras, String callbackId) {
        this.sent = false;
        // The host is held only weakly, so a pending callback does not keep the page's host alive.
        this.bridgeRef = new WeakReference<>(webBridgeHost);
        this.extras = extras;
        this.callbackId = callbackId;
    }

}
