/*
 * Receives the binder of a bound OpenID service and hands it to a RequestExecutor.
 * onServiceConnected puts either the in-process interface or a proxy around the remote binder into
 * callback.store, then wakes a thread waiting on callback.target. onServiceDisconnected clears the
 * store.
 */
package app.openid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.net.RequestExecutor;

import app.identifier.OpenIdInterface;
import app.identifier.OpenIdProxy;

public final class OpenIdConnection implements ServiceConnection {
    public final RequestExecutor callback;

    public OpenIdConnection(RequestExecutor callback) {
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        RequestExecutor callback = this.callback;
        OpenIdInterface interface_;
        if (binder == null) {
            interface_ = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            // queryLocalInterface returns an object only for an in-process binder registered under
            // this descriptor; otherwise calls must go through the proxy.
            if (localInterface != null && localInterface instanceof OpenIdInterface) {
                interface_ = (OpenIdInterface) localInterface;
            } else {
                // remote binder: wrap it in a proxy
                OpenIdProxy proxy = new OpenIdProxy();
                proxy.remote = binder;
                interface_ = proxy;
            }
        }
        callback.store = interface_;
        // store is written before the monitor is taken, so a thread woken from target.wait() sees
        // the new value. A disconnect clears it without waking anyone.
        synchronized (callback.target) {
            callback.target.notify();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.callback.store = null;
    }
}
