package androidx.emoji2.text;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;

import app.net.RequestExecutor;

import java.util.List;

import support.AppUtils;

/**
 * The emoji font request and its context (FontRequestEmojiCompatConfig's loader). a: context,
 * g: the font request, d: lock, h: the callback to notify (null once cleaned up).
 */
public final class u_2 {
    public final Context a;
    public final FontRequest g;
    public final Object d = new Object();
    public AppUtils h;

    public u_2(Context context, RequestExecutor request) {
        this.a = context.getApplicationContext();
        // RequestExecutor kind 3 holds authority, package, query and certificates.
        this.g = new FontRequest((String) request.store, (String) request.executor, (String) request.holder, (List<List<byte[]>>) request.target);
    }

    /** Fetches the font; a failed or empty fetch throws. */
    public final FontInfo c() {
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(a, null, g);
        } catch (Exception e) {
            throw new RuntimeException("provider not found", e);
        }
        if (result.getStatusCode() != 0) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /** Clean-up after a load: nobody is notified any more. */
    public final void b() {
        synchronized (d) {
            h = null;
        }
    }
}
