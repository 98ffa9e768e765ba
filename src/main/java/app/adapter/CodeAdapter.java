/*
 * Resolves a string by kind through LocalizedNameProvider, and separately exposes the emoji
 * helper's signing-signature lookup. resolveName reads one of three vendor sources: a global
 * setting for kind 12, a content provider call for kind 13 and a content provider query for kind
 * 14. It returns null for a null context, for any other kind, for an absent source and for any
 * exception. getSignatures does nothing but delegate to the helper, which is either passed in or
 * created by the one-argument constructor.
 */
package app.adapter;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.emoji2.text.DefaultEmojiCompatConfig;

import app.common.LocalizedNameProvider;

/**
 * Kind 1: the emoji font provider's signature reader (emoji2's DefaultEmojiCompatConfigHelper;
 * androidx.emoji2.text.c_2 is the API 28 one). Kinds 12, 13 and 14 read the device's OAID on
 * Huawei, Nubia and vivo; each returns null where the vendor source is absent.
 */
public class CodeAdapter implements LocalizedNameProvider {
    public final int kind;
    public final DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper signatureHelper;

    public CodeAdapter(int kind) {
        // The public constructor creates a fresh helper; the protected one lets a subclass supply
        // its own.
        this(kind, new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper());
    }

    protected CodeAdapter(int kind, DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper signatureHelper) {
        this.kind = kind;
        this.signatureHelper = signatureHelper;
    }

    public final Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return signatureHelper.getSigningSignatures(packageManager, packageName);
    }

    @Override
    public String resolveName(Context context) {
        if (context == null) {
            return null;
        }
        // Any exception thrown by the kinds below, including one from a provider, is caught and
        // turned into null, so callers see either a value or null.
        try {
            switch (kind) {
                case 12:
                    return Settings.Global.getString(context.getContentResolver(), "pps_oaid");
                case 13: {
                    Uri uri = Uri.parse("content://cn.nubia.identity/identity");
                    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                    if (client == null) {
                        return null;
                    }
                    try {
                        Bundle bundle = client.call("getOAID", null, null);
                        // Only a bundle whose code is 0 counts. A missing code defaults to -1 and
                        // so yields null, as does a missing bundle.
                        return bundle != null && bundle.getInt("code", -1) == 0 ? bundle.getString("id") : null;
                    } finally {
                        // Closing in finally releases the provider client even when call throws.
                        client.close();
                    }
                }
                case 14: {
                    Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null);
                    if (cursor == null) {
                        return null;
                    }
                    try {
                        // An empty cursor yields null; otherwise only the first row's value column
                        // is read.
                        return cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("value")) : null;
                    } finally {
                        cursor.close();
                    }
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
