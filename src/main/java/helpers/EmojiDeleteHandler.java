/*
 * Serves two unrelated roles. The static k hands a surrounding-text delete to EmojiCompat.
 * resolveName reads an identifier from the vendor source that kind selects. For kind 14 the object
 * is also its own ServiceConnection, so the binder that resolveName transacts on is set and
 * cleared by the connection callbacks, not by resolveName.
 */
package helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.Editable;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiCompat;

import app.common.LocalizedNameProvider;
import app.rom.OppoAdapter;

/**
 * Kind 18: EmojiInputConnection's delete helper: a delete that touches an emoji span removes the
 * whole emoji, through EmojiCompat. Kinds 13, 14 and 15 read the device's OAID on Meizu, Samsung
 * and Xiaomi; each returns null where the vendor source is absent.
 */
public final class EmojiDeleteHandler implements LocalizedNameProvider, ServiceConnection {
    public final int kind;
    /**
     * Written by the connection callbacks and read by resolveName; volatile so that a read sees
     * the latest connect or disconnect. It is null before the service connects and after it
     * disconnects.
     */
    public volatile IBinder binder;
    /**
     * Set before bindService is called, so the bind is requested at most once per instance, even
     * when the bind throws.
     */
    public boolean bound;

    public EmojiDeleteHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Static, so kind plays no part; returns EmojiCompat's answer on whether it handled the
     * delete.
     */
    public static boolean k(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
    }

    @Override
    public String resolveName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            switch (kind) {
                case 13: {
                    Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.meizu.flyme.openidsdk/"), null, null, new String[]{"oaid"}, null);
                    if (cursor == null) {
                        return null;
                    }
                    try {
                        return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
                    } finally {
                        cursor.close();
                    }
                }
                case 14: {
                    // Bound once; the ID is read once the service is connected.
                    if (!bound) {
                        bound = true;
                        Intent intent = new Intent().setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
                        context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
                    }
                    // Reached on every call, including the first one, when the service has not
                    // connected yet and binder is still null.
                    return OppoAdapter.transact(binder, "com.samsung.android.deviceidservice.IDeviceIdService", 1);
                }
                case 15: {
                    // Looked up by reflection so that devices without this class still run; a
                    // ClassNotFoundException or any reflection error falls to the catch below.
                    Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
                    return (String) provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            // A failure in any kind ends in null here rather than propagating.
            return null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Kept for later kind-14 calls of resolveName, which transact on it.
        binder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }
}
