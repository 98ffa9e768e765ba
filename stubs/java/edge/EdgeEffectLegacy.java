// Stands in for core's EdgeEffectCompat pull before API 31.
package edge;

import android.widget.EdgeEffect;

import androidx.core.widget.EdgeEffectCompat;

public final class EdgeEffectLegacy {
    public static void onPullFallback(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        EdgeEffectCompat.onPull(edgeEffect, deltaDistance, displacement);
    }
}
