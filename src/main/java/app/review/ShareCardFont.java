/*
 * Font descriptor without fields: every instance equals every other, all share one constant hash,
 * and the string form describes the system serif font.
 */
package app.review;

import androidx.activity.SharedSteps;

public final class ShareCardFont {
    public ShareCardFont() {
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o || (o instanceof ShareCardFont)) return true;
        return false;
    }

    @Override
    public final int hashCode() {
        return SharedSteps.hashBoolean(251518466, 31, false);
    }

    @Override
    public final String toString() {
        return "ReviewShareCardFont(id=system_serif, title=系统宋体, familyName=serif, premium=false, entitlementCode=null)";
    }
}
