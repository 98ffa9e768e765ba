package app.identifier;

import android.os.IBinder;

/** Wraps the remote OpenID binder; callers transact on {@link #remote} directly. */
public final class OpenIdProxy implements OpenIdInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
