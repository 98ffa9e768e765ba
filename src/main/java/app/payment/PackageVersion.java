/*
 * Immutable package name, version code and key triple that turns itself into a compact JSON
 * object.
 */
package app.payment;

import support.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageVersion {
    public final String packageName;
    public final String packageKey;
    public final int versionCode;

    public PackageVersion(int i, String str, String str2) {
        this.packageName = str;
        this.versionCode = i;
        this.packageKey = str2;
    }

    public static JSONObject toJson(PackageVersion packageVersion) {
        if (packageVersion == null) {
            return null;
        }
        try {
            // Keys are pn, v and pk; a null name or key leaves its key out, since JSONObject.put
            // drops a null value.
            return new JSONObject().put("pn", packageVersion.packageName).put("v", packageVersion.versionCode).put("pk", packageVersion.packageKey);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * If serialization fails, String.valueOf turns the null result into the text null.
     */
    public final String toString() {
        return String.valueOf(toJson(this));
    }
}
