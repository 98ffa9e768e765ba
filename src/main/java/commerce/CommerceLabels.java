/*
 * Turns commerce values into user-facing strings drawn from string resources: access summaries,
 * channel and payment provider names, validity periods and dates. Raw inputs are trimmed and
 * lowercased before matching, and unrecognized values fall back to an unknown-label resource.
 * Dates go through two shared Chinese-locale formatters.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import cn.alravio.chenhua.CommerceBaseActivity;
import app.chunking.ListUtils;
import app.chunking.SetUtils;
import app.text.StringUtils;

import com.yixu.chenhua.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public abstract class CommerceLabels {

    /**
     * Shared formatters, one for year, month and day and one that adds hour and minute. Because no
     * time zone is set, both use the JVM default.
     */
    public static final SimpleDateFormat dateFormat;
    public static final SimpleDateFormat dateTimeFormat;
    static {
        dateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        dateTimeFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
    }

    /**
     * Joins up to three parts with a separator: the source label, a validity label and a non-blank
     * unavailable reason, dropping any part that is absent. Example: source ordinal 2, not
     * permanent, no validUntil and reason "" yields only the plus source label.
     */
    public static String accessSummary(CommerceBaseActivity activity, CommerceAccessUi access) {
        String sourceLabel;
        // Ordinals 0 to 4 are tied to the declaration order of the source enum, so reordering its
        // constants would relabel sources.
        switch (access.source.ordinal()) {
            case 0:
                sourceLabel = activity.getString(R.string.commerce_access_source_free);
                break;
            case 1:
                sourceLabel = activity.getString(R.string.commerce_access_source_permanent);
                break;
            case 2:
                sourceLabel = activity.getString(R.string.commerce_access_source_plus);
                break;
            case 3:
                sourceLabel = activity.getString(R.string.commerce_access_source_direct);
                break;
            case 4:
                sourceLabel = activity.getString(R.string.commerce_access_source_server);
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return null;
        }
        String validityLabel;
        // Permanent access takes priority over validUntil. A non-permanent entry without an expiry
        // contributes no validity part.
        if (access.permanent) {
            validityLabel = activity.getString(R.string.commerce_owned_permanent_short);
        } else {
            Long validUntil = access.validUntil;
            validityLabel = validUntil != null ? activity.getString(R.string.commerce_access_valid_until, formatDate(validUntil.longValue())) : null;
        }
        String reason = access.unavailableReason;
        return ListUtils.joinToString(ListUtils.filterNotNull(ListUtils.listOf(new String[]{sourceLabel, validityLabel, reason != null && !StringUtils.isBlank(reason) ? reason : null})), " · ", null, null, null, 62);
    }

    /**
     * Each of the six known channels maps to its own resource. Any other value, including one that
     * is empty after trimming, yields the unknown-channel label.
     */
    public static String channelLabel(CommerceBaseActivity activity, String channel) {
        String lowerCase = StringUtils.trim(channel).toString().toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "tencent":
                return activity.getString(R.string.commerce_channel_tencent);
            case "huawei":
                return activity.getString(R.string.commerce_channel_huawei);
            case "official":
                return activity.getString(R.string.commerce_channel_official);
            case "xiaomi":
                return activity.getString(R.string.commerce_channel_xiaomi);
            case "vivo":
                return activity.getString(R.string.commerce_channel_vivo);
            case "honor":
                return activity.getString(R.string.commerce_channel_honor);
            default:
                break;
        }
        return activity.getString(R.string.commerce_channel_unknown);
    }

    /**
     * Formats epoch milliseconds as a date only; formatDateTime formats the same value with hours
     * and minutes added.
     */
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    public static String formatDateTime(long timestamp) {
        Date date = new Date(timestamp);
        return dateTimeFormat.format(date);
    }

    /**
     * Picks a validity label. A positive day count takes priority and selects a plural resource.
     * Otherwise the period, and for one-time entries also the type, selects a SubscriptionPeriod,
     * which maps to a resource.
     */
    public static String validityLabel(CommerceBaseActivity activity, String validityType, String period, Long days) {
        if (days != null && days > 0L) {
            // The count is narrowed to int only to choose the plural form; the formatted argument
            // is still the original Long.
            return activity.getResources().getQuantityString(R.plurals.commerce_validity_days, (int) days.longValue(), days);
        }
        Set validityKeywords = AccessSummaries.OWNERSHIP_KEYWORDS;
        String normalizedType = validityType != null ? StringUtils.trim(validityType).toString().toLowerCase(Locale.ROOT) : null;
        String normalizedPeriod = period != null ? StringUtils.trim(period).toString().toLowerCase(Locale.ROOT) : null;
        // PERMANENT is the starting value. It survives only when the period is lifetime or
        // permanent, or when the period is absent, empty, none or one_time and the type is
        // unlimited or permanent.
        boolean permanent = ListUtils.contains(SetUtils.setOf(new String[]{"lifetime", "permanent"}), normalizedPeriod);
        SubscriptionPeriod subscriptionPeriod = SubscriptionPeriod.PERMANENT;
        if (!permanent) {
            if (ListUtils.contains(SetUtils.setOf(new String[]{"day", "daily"}), normalizedPeriod)) {
                subscriptionPeriod = SubscriptionPeriod.DAILY;
            } else if (ListUtils.contains(SetUtils.setOf(new String[]{"month", "monthly"}), normalizedPeriod)) {
                subscriptionPeriod = SubscriptionPeriod.MONTHLY;
            } else if (ListUtils.contains(SetUtils.setOf(new String[]{"quarter", "quarterly"}), normalizedPeriod)) {
                subscriptionPeriod = SubscriptionPeriod.QUARTERLY;
            } else if (ListUtils.contains(SetUtils.setOf(new String[]{"year", "yearly", "annual"}), normalizedPeriod)) {
                subscriptionPeriod = SubscriptionPeriod.YEARLY;
            } else if (Intrinsics.areEqual(normalizedPeriod, "subscription")) {
                subscriptionPeriod = SubscriptionPeriod.SUBSCRIPTION;
            } else if (!SetUtils.setOf(new String[]{null, "", "none", "one_time"}).contains(normalizedPeriod)
                    || !ListUtils.contains(SetUtils.setOf(new String[]{"unlimited", "permanent"}), normalizedType)) {
                subscriptionPeriod = SubscriptionPeriod.UNKNOWN;
            }
        }
        int resId;
        // Ordinals 0 to 6 follow SubscriptionPeriod's declaration order, so that enum must keep
        // its order for these labels to stay correct.
        switch (subscriptionPeriod.ordinal()) {
            case 0:
                resId = R.string.commerce_owned_permanent_short;
                break;
            case 1:
                resId = R.string.commerce_entitlement_daily;
                break;
            case 2:
                resId = R.string.commerce_entitlement_monthly;
                break;
            case 3:
                resId = R.string.commerce_entitlement_quarterly;
                break;
            case 4:
                resId = R.string.commerce_entitlement_yearly;
                break;
            case 5:
                resId = R.string.commerce_entitlement_subscription;
                break;
            case 6:
                resId = R.string.commerce_server_recorded;
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return null;
        }
        return activity.getString(resId);
    }

    /**
     * Maps a provider name to its label and requires a non-null context. The hash of the
     * normalized name selects a branch, and equals confirms the match, so a colliding string still
     * falls through to the unknown label.
     */
    public static String paymentLabel(Context context, String provider) {
        context.getClass();
        String lowerCase = StringUtils.trim(provider).toString().toLowerCase(Locale.ROOT);
        int hashCode = lowerCase.hashCode();
        String alipay = "alipay";
        String platform = "platform";
        String wechat = "wechat";

        if (hashCode == -1414960566) {
            if (alipay.equals(lowerCase)) {
                return context.getString(R.string.commerce_payment_alipay);
            }
        } else if (hashCode == -791770330) {
            if (wechat.equals(lowerCase)) {
                return context.getString(R.string.commerce_payment_wechat);
            }
        } else if (hashCode == 1874684019 && platform.equals(lowerCase)) {
            return context.getString(R.string.commerce_payment_platform);
        }
        return context.getString(R.string.commerce_payment_unknown);
    }
}
