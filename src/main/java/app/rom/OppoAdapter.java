package app.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.common.LocalizedNameProvider;
import app.net.RequestExecutor;
import app.openid.OpenIdConnection;

/**
 * Reads the OAID from the OPPO / OnePlus / realme HeyTap OpenID service through the OpenID executor
 * (kind 4). The service is bound once (enabled marks the attempt); until it is connected, or when it
 * is absent, the ID is null.
 */
public final class OppoAdapter implements LocalizedNameProvider {
    public boolean enabled;
    public final RequestExecutor openId = new RequestExecutor();

    @Override
    public String resolveName(Context context) {
        if (context == null) {
            return null;
        }
        if (!enabled) {
            enabled = true;
            Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                    .setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
            try {
                context.getApplicationContext().bindService(intent, (OpenIdConnection) openId.aux, Context.BIND_AUTO_CREATE);
            } catch (RuntimeException ignored) {
            }
        }
        try {
            return openId.store == null ? null : openId.fetchOpenId(context);
        } catch (Exception e) {
            return null;
        }
    }

    /** One string call on a bound vendor service; null when unbound or on any failure. */
    public static String transact(IBinder binder, String descriptor, int code, String... args) {
        if (binder == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
