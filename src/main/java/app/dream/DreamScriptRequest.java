/*
 * Holds the parts of one script request: main url, job url, package job url, headers, JSON body
 * and gateway host. Fields are final, and equality, hashing and text form all go by these values
 * in declaration order.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class DreamScriptRequest {
    public final String url;
    public final String jobUrl;
    public final String packageJobUrl;
    public final LinkedHashMap headers;
    public final JSONObject body;
    public final String gatewayHost;

    public DreamScriptRequest(String url, String jobUrl, String packageJobUrl, LinkedHashMap headers, JSONObject body, String gatewayHost) {
        // gatewayHost must not be null. Calling getClass on null throws NullPointerException
        // before any field is set.
        gatewayHost.getClass();
        this.url = url;
        this.jobUrl = jobUrl;
        this.packageJobUrl = packageJobUrl;
        this.headers = headers;
        this.body = body;
        this.gatewayHost = gatewayHost;
    }

    @Override
    public final boolean equals(Object other) {
        // Identical references are equal at once. Otherwise every field must match, with url,
        // jobUrl, packageJobUrl, headers and body compared by their own equals.
        if (this != other) {
            if (!(other instanceof DreamScriptRequest)) {
        return false;
    }
    if (!url.equals(((DreamScriptRequest) other).url)) {
        return false;
    }
    if (!jobUrl.equals(((DreamScriptRequest) other).jobUrl)) {
        return false;
    }
    if (!packageJobUrl.equals(((DreamScriptRequest) other).packageJobUrl)) {
        return false;
    }
    if (!headers.equals(((DreamScriptRequest) other).headers)) {
        return false;
    }
    if (!body.equals(((DreamScriptRequest) other).body)) {
        return false;
    }
    return Intrinsics.areEqual(gatewayHost, ((DreamScriptRequest) other).gatewayHost);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The three url strings are folded first through the SharedSteps helper with multiplier
        // 31. Headers, body and gatewayHost are then added in the same field order that equals
        // compares.
        int result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(url.hashCode() * 31, 31, jobUrl), 31, packageJobUrl);
        return gatewayHost.hashCode() + ((body.hashCode() + ((headers.hashCode() + result) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Fields are listed in declaration order as name=value pairs. gatewayHost and the closing
        // ')' are passed to the SharedSteps helper to finish the string.
        return androidx.activity.SharedSteps.appendValue(new StringBuilder("DreamScriptRequest(url=").append(url).append(", jobUrl=").append(jobUrl).append(", packageJobUrl=").append(packageJobUrl).append(", headers=").append(headers).append(", body=").append(body).append(", gatewayHost="), gatewayHost, ')');
    }
}
