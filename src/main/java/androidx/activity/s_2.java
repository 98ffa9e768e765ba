/*
 * Zero package info flags for PackageManager calls that take the API 33+ flags object in place of
 * an int.
 */
package androidx.activity;

import android.content.pm.PackageManager;

/** API 33+ package info flags: none. */
public final class s_2 {
    private s_2() {
    }

    public static PackageManager.PackageInfoFlags b() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
