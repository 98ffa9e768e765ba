/*
 * Records which payment provider was chosen for a given scope. Entries are kept in private shared
 * preferences and tied to a fingerprint of the gateway's auth token. A save with a different token
 * erases every earlier choice before writing the new one. Inputs that fail normalisation or the
 * allow-lists are dropped without error.
 */
package commerce;

import app.chunking.SetUtils;
import app.chunking.ListUtils;
import android.content.Context;
import android.content.SharedPreferences;

import app.dream.CloudGatewayConfig;
import app.dream3.DreamUtils;

import app.text.StringUtils;

import util.Equality;

import java.util.Locale;
import java.util.Set;

public final class PaymentPreferences {
    public static final Set allowedProviders;
    public static final Set delimiters;
    public final SharedPreferences preferences;

    static {
        Set delimiterSet = CommerceKeywords.delimiters;
        delimiters = delimiterSet;
        allowedProviders = SetUtils.setOf(new String[]{"platform", "alipay", "wechat"});
    }

    public PaymentPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used so the file does not
        // hold on to an activity.
        this.preferences = context.getApplicationContext().getSharedPreferences("chenhua_commerce_payment_preference", 0);
    }

    public final void savePaymentProvider(CloudGatewayConfig cloudGatewayConfig, String scope, String provider) {
        String fingerprint = DreamUtils.sha1Hex(cloudGatewayConfig.authToken);
        String trimmedProvider = StringUtils.trim(provider).toString();
        Locale locale = Locale.ROOT;
        String normalizedProvider = trimmedProvider.toLowerCase(locale);
        normalizedProvider.getClass();
        // With no usable fingerprint there is no owner to file the choice under, so nothing is
        // written.
        if (StringUtils.isBlank(fingerprint)) {
            return;
        }
        String normalizedScope = StringUtils.trim(scope).toString().toLowerCase(locale);
        normalizedScope.getClass();
        // Both values are trimmed and lower-cased with the root locale first, so " Alipay " is
        // accepted as "alipay". Any scope outside the delimiter set is ignored.
        if (delimiters.contains(normalizedScope) && allowedProviders.contains(normalizedProvider)) {
            SharedPreferences sharedPreferences = this.preferences;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // stored choices belong to one token; a different token starts from scratch
            if (!Equality.areEqual(sharedPreferences.getString("token_fingerprint", ""), fingerprint)) {
                // An editor applies clear before its puts, so the fingerprint and provider written
                // below survive the wipe.
                editor.clear();
            }
            SharedPreferences.Editor fingerprintEditor = editor.putString("token_fingerprint", fingerprint);
            String scopeKey = StringUtils.trim(scope).toString().toLowerCase(locale);
            scopeKey.getClass();
            // apply writes to memory at once and to disk in the background.
            fingerprintEditor.putString("provider_".concat(scopeKey), normalizedProvider).apply();
        }
    }
}
