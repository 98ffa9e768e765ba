/*
 * Reads a device identifier from an external system service over Binder and returns it as the
 * LocalizedNameProvider name. The first call with a non-null context binds to the service once and
 * remembers whether binding succeeded. When bound, each call makes one transaction whose nonzero
 * reply gates a second transaction that returns a string. Any unbound, unavailable or failed case
 * yields null.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.activity.e_2;
import androidx.emoji2.text.t_2;

import app.common.LocalizedNameProvider;

import device.id.service.DeviceIdInterface;
import device.id.service.DeviceIdProxy;
import device.id.DeviceIdConnection;

public final class DeviceIdProvider implements LocalizedNameProvider {
    /**
     * Helper created on the first bind: the code stores the context in b and the
     * DeviceIdConnection in d, and later reads c as the remote DeviceIdInterface.
     */
    public Object connection;
    public boolean connected;
    public boolean bound;

    @Override
    public String resolveName(Context context) {
        if (context != null) {
            // bound is set even when bindService returns false, so binding is attempted at most
            // once per instance and a failed bind makes every later call return null.
            if (!this.bound) {
                t_2 deviceIdHelper = new t_2(22);
                this.connection = deviceIdHelper;
                deviceIdHelper.b = context;
                deviceIdHelper.d = new DeviceIdConnection(deviceIdHelper);
                Intent intent = new Intent();
                intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
                // Flag 1 is Context.BIND_AUTO_CREATE; the boolean result only says whether the
                // bind request was accepted.
                this.connected = ((Context) deviceIdHelper.b).bindService(intent, (DeviceIdConnection) deviceIdHelper.d, 1);
                this.bound = true;
            }
            if (this.connected) {
                t_2 deviceIdHelper2 = (t_2) this.connection;
                deviceIdHelper2.getClass();
                boolean zSupported = false;
                try {
                    DeviceIdInterface iDeviceidInterface = (DeviceIdInterface) deviceIdHelper2.c;
                    // If the remote interface has not been set yet, no transaction is made and the
                    // method falls through to null.
                    if (iDeviceidInterface != null) {
                        DeviceIdProxy proxy = (DeviceIdProxy) iDeviceidInterface;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                            proxy.remote.transact(3, data, reply, 0);
                            // readException rethrows any exception the service wrote into the
                            // reply before the int is read.
                            reply.readException();
                            zSupported = reply.readInt() != 0;
                            reply.recycle();
                            data.recycle();
                        } catch (Throwable th) {
                            reply.recycle();
                            data.recycle();
                            // Parcels are recycled on both the normal and the failing path; a
                            // RemoteException from this check is swallowed and leaves zSupported
                            // false.
                            throw th;
                        }
                    }
                } catch (RemoteException unused) {
                }
                if (zSupported) {
                    t_2 deviceIdHelper3 = (t_2) this.connection;
                    if (((Context) deviceIdHelper3.b) == null) {
                        e_2.throwIllegalArgument("Context is null, must be new OpenDeviceId first");
                    } else {
                        try {
                            DeviceIdInterface iDeviceidInterface2 = (DeviceIdInterface) deviceIdHelper3.c;
                            if (iDeviceidInterface2 != null) {
                                DeviceIdProxy proxy2 = (DeviceIdProxy) iDeviceidInterface2;
                                Parcel data2 = Parcel.obtain();
                                Parcel reply2 = Parcel.obtain();
                                try {
                                    data2.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                                    proxy2.remote.transact(1, data2, reply2, 0);
                                    reply2.readException();
                                    // The finally block still recycles both parcels on this early
                                    // return.
                                    return reply2.readString();
                                } finally {
                                    reply2.recycle();
                                    data2.recycle();
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }
}
