// Stands in for kotlin-stdlib's internal API-level holder of its platform implementations.
package compat;

import android.os.Build;

public final class VersionHolder {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;
}
