package device.id.service;

import android.os.IInterface;

/** The device-id service's binder interface (com.zui.deviceidservice.IDeviceidInterface). */
public interface DeviceIdInterface extends IInterface {
}
