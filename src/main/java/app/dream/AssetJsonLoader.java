/*
 * Reads JSON files from the app's asset folder into JSONObjects without letting a read or parse
 * error escape. Failures and empty objects are written into loadErrors, keyed by asset path, and
 * an empty object is returned in place of a failed one. Two lazy values are created in the
 * constructor, each handed this loader, so their work waits until first use.
 */
package app.dream;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import app.tuple.LazyValue;
import app.dream.support.PayHelper;
import app.dream3.CloseUtils;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class AssetJsonLoader {

    public final Context context;

    public final LazyValue scriptLazy;
    public final LazyValue configLazy;
    /**
     * Maps asset path to error text in insertion order. A second failure for the same path
     * replaces the first message.
     */
    public final LinkedHashMap loadErrors;

    public AssetJsonLoader(Context context) {
        this.context = context.getApplicationContext();
        PromptSpecSupplier scriptInitializer = new PromptSpecSupplier(this, 0);
        this.scriptLazy = new LazyValue(scriptInitializer);
        PromptSpecSupplier configInitializer = new PromptSpecSupplier(this, 1);
        this.configLazy = new LazyValue(configInitializer);
        this.loadErrors = new LinkedHashMap();
    }

    public final JSONObject loadAssetJson(String str) {
        try {
            InputStream open = this.context.getAssets().open(str);
            BufferedReader reader = new BufferedReader(new InputStreamReader(open, StandardCharsets.UTF_8), 8192);
            String text;
            try {
                text = PayHelper.readAll(reader);
            } catch (Throwable t) {
                // Closes the reader while keeping t as the primary error, then rethrows it. An
                // Exception then lands in the outer catch and is recorded like any other failure.
                CloseUtils.closeFinally(reader, t);
                throw t;
            }
            reader.close();
            JSONObject jSONObject = new JSONObject(text);
            // An empty object such as "{}" is still returned, but it is also noted as a load
            // error.
            if (jSONObject.length() == 0) {
                this.loadErrors.put(str, str.concat(" is empty JSON"));
            }
            return jSONObject;
        } catch (Exception e) {
            this.loadErrors.put(str, str + ": " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return new JSONObject();
        }
    }
}
