package app.chunking;

import android.content.Context;

import app.morning.MorningHub;
import commerce.AccessCacheStore;
import commerce.CommerceAccessDecision;
import commerce.FreeAccessTier;
import commerce.Resolver;

/** Shared helpers of the app that sit beside the collection functions. */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The rank of a pickup kind: 0 opportunity, 1 hard and 2 final result pickups, 3 any other
     * preparation check, 4 playback and its closeout.
     */
    public static int fnJobFromFilename(String pickupKind) {
        if (pickupKind.contains("_PLAYBACK")) {
            return 4;
        }
        if (pickupKind.endsWith("_OPPORTUNITY")) {
            return 0;
        }
        if (pickupKind.endsWith("_HARD")) {
            return 1;
        }
        return pickupKind.endsWith("_FINAL") ? 2 : 3;
    }

    /**
     * The preset to use for a scene ("morning" or "dream"): found itself when it is free or its
     * access decision is available; otherwise the entry of list whose content code is the
     * decision's (or else the binding's) fallback for the scene; fallback when found is null or
     * nothing matches. plan carries the context.
     */
    public static Object selectFallbackOffer(Resolver found, Iterable list, Object fallback, String scene, MorningHub plan) {
        if (found == null) {
            return fallback;
        }
        commerce.CommerceContentBinding binding = found.resolve();
        if (binding.accessRequirement == FreeAccessTier.INSTANCE) {
            return found;
        }
        Context context = (Context) plan.primary;
        CommerceAccessDecision decision = AccessCacheStore.resolveAccess(new AccessCacheStore(context, 0),
                new MorningHub(context, 15).loadCloudSession(false), binding.accessRequirement);
        if (decision.isAvailable()) {
            return found;
        }
        Object code = decision.fallbackContentCodes != null ? decision.fallbackContentCodes.get(scene) : null;
        if (code == null) {
            code = decision.fallbackContentCode;
        }
        if (code == null) {
            code = binding.fallbackContentCodes.get(scene);
        }
        if (code == null) {
            code = binding.fallbackContentCode;
        }
        for (Object item : list) {
            if (((Resolver) item).resolve().contentCode.equals(code)) {
                return item;
            }
        }
        return fallback;
    }
}
