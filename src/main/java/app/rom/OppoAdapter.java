package app.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;

import java.security.MessageDigest;

import app.common.LocalizedNameProvider;

/**
 * Reads the OAID from the OPPO / OnePlus / realme HeyTap OpenID service. The service is bound once
 * (enabled marks the attempt); until it is connected, or when it is absent, the ID is null.
 */
public final class OppoAdapter implements LocalizedNameProvider, ServiceConnection {
    public boolean enabled;
    public volatile IBinder binder;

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
                context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (RuntimeException ignored) {
            }
        }
        String packageName = context.getPackageName();
        return transact(binder, "com.heytap.openid.IOpenID", 1, packageName, signatureSha1(context, packageName), "OUID");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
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

    private static String signatureSha1(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
