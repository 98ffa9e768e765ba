/*
 * Binds a device-id service: when the connection comes up, it turns the binder into a
 * DeviceIdInterface and writes it into the holder, and it writes null there again on disconnect.
 */
package device.id;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import androidx.emoji2.text.t_2;

import device.id.service.DeviceIdInterface;
import device.id.service.DeviceIdProxy;

public final class DeviceIdConnection implements ServiceConnection {
    public final t_2 holder;

    public DeviceIdConnection(t_2 holder) {
        this.holder = holder;
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        DeviceIdInterface service;
        if (binder == null) {
            service = null;
        } else {
            IInterface iface = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (iface == null || !(iface instanceof DeviceIdInterface)) {
                DeviceIdProxy proxy = new DeviceIdProxy();
                proxy.remote = binder;
                service = proxy;
            } else {
                service = (DeviceIdInterface) iface;
            }
        }
        holder.c = service;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        holder.c = null;
    }
}
