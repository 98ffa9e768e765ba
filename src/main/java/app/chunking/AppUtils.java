package app.chunking;

import android.content.Context;

import app.playback.SupportDialogClickListener;
import app.ui.dialog.DialogBuilder;
import cn.alravio.chenhua.CommerceBaseActivity;
import com.yixu.chenhua.R;
import commerce.CommerceLabels;
import commerce.CommerceOrderSummary;

import app.morning.MorningHub;
import commerce.AccessCacheStore;
import commerce.CommerceAccessDecision;
import commerce.FreeAccessTier;
import commerce.Resolver;
import app.review.ReviewItem;
import app.review.ReviewKind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /**
     * A sample review of the given kind, dated now, for previewing share-card styles in the mode
     * the real item does not belong to.
     */
    public static ReviewItem createPreview(ReviewKind kind) {
        boolean dream = kind == ReviewKind.DREAM;
        long now = System.currentTimeMillis();
        return new ReviewItem("preview:" + kind.name().toLowerCase(Locale.ROOT), kind, now,
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(now)),
                new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault()).format(new Date(now)),
                dream ? "晚梦" : "晨话", dream ? "今日意向 · 放一放" : "本次晨话", "", "", "", 0, 0, 0, 0, "", "",
                dream ? "让还牵着你的事，先退到夜色外面。慢慢呼吸，夜会替你收好今天。"
                        : "早上好。今天天气晴朗，出门前记得带上水杯。慢慢来，今天也会顺顺当当。",
                dream ? "放一放" : "", "", 0);
    }

    /**
     * The contact-support dialog: shows the order's facts (or the subject when there is no order);
     * the positive button writes to support (clipboard when no mail app), the other copies the text.
     */
    public static void showSupportDialog(CommerceBaseActivity activity, CommerceOrderSummary order) {
        String text = order == null ? activity.getString(R.string.commerce_support_subject)
                : activity.getString(R.string.commerce_order_number) + "：" + order.id + "\n" + order.productDisplayName
                        + "\n" + activity.getString(R.string.commerce_order_created) + "：" + CommerceLabels.formatDateTime(order.createdAt);
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.commerce_contact_support);
        builder.params.message = text;
        builder.setPositiveButton(R.string.commerce_contact_support, new SupportDialogClickListener(activity, text, 0));
        builder.setNegativeButton(android.R.string.copy, new SupportDialogClickListener(activity, text, 1));
        builder.show();
    }
}
