package device.id.service;

import android.os.IBinder;

/** Wraps the remote device-id binder; callers transact on {@link #remote} directly. */
public final class DeviceIdProxy implements DeviceIdInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
