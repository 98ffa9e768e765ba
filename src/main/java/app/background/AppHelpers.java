/*
 * Groups static helpers used across the app with three abstract typeface factory methods that
 * subclasses implement. The helpers cover value clamping, theme attribute and color lookup,
 * directional focus geometry for picking the next view, Base64 bitmap decoding, and encrypted
 * preference reads and writes. buildPickupJob turns an incoming service intent into a
 * RescueCoordinator for morning preparation, or null when the work should not run, based on
 * consent, pickup mode, the time window and a schedule claim. The only state the helpers share is
 * the class lock that serialises readSecurePref and writeSecurePref.
 */
package app.background;

import app.common.CommonUtils;
import app.dream.EventTelemetry;
import app.dream.GenerationPickupClaim;
import app.dream.GenerationPickupClaimResult;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.PickupTrigger;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import app.dream.SystemGetResponse;
import support.AppUtils;
import app.dream.support.PayHelper;
import app.playback.AutoPlayReadiness;
import app.playback.MorningPrepConfig;
import app.playback.MorningWorkRequest;
import app.playback.PickupMode;
import app.playback.PreparationHelper;
import app.playback.RescueCoordinator;
import app.playback.RoutineSnapshot;
import app.prep.PreparationUtils;
import app.review.DispatchTask;
import app.tuple.Pair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.icu.util.Calendar;
import android.util.TypedValue;
import android.view.View;

import androidx.activity.e_2;
import androidx.emoji2.text.TextBinding;

import com.google.android.material.resources.MaterialAttributes;

import cn.alravio.chenhua.CommerceAccountActivity;

import android.util.Base64;

import app.chunking.MapUtils;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.ColorUtils;

import com.yixu.chenhua.R;

import commerce.CommerceCapabilities;
import commerce.CommerceCatalog;
import commerce.CommerceSuccess;

import app.dream3.CloseUtils;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;

import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ranges.IntRange;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import app.text.StringUtils;

import app.dream3.DreamUtils;

public abstract class AppHelpers {
    public AppHelpers() {
        // The map is created but not kept.
        new ConcurrentHashMap<>();
    }

    /**
     * Subclasses build a Typeface from a parsed font-family resource entry, applying the requested
     * style.
     */
    public abstract Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry fontRequest, Resources resources, int style);

    /**
     * Subclasses build a Typeface from already fetched FontInfo entries, choosing by the requested
     * style.
     */
    public abstract Typeface createFromFontFamilies(Context context, FontInfo[] fontFamilyInfos, int style);

    /**
     * Subclasses build a Typeface from a single font file resource identified by id and path.
     */
    public abstract Typeface createFromResourceFontFile(Context context, Resources resources, int id, String path);

    /**
     * Prefers the catalog's capabilities and uses the snapshot's only when the result has no
     * catalog, so the snapshot must be present whenever the catalog is null.
     */
    public static final CommerceCapabilities resolveSource(CommerceSuccess result) {
        CommerceCatalog catalog = result.catalog;
        return catalog != null ? catalog.capabilities : result.snapshot.capabilities;
    }

    /**
     * Looks the attribute up in the platform Animation_Activity style rather than in the context's
     * theme, and returns -1 when that style does not define it.
     */
    public static int resolveAttrResourceId(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = array.getResourceId(0, -1);
        // Recycling returns the TypedArray to the framework pool, so the id is read before this
        // call.
        array.recycle();
        return resourceId;
    }

    /**
     * The theme attribute's value; throws when the theme does not set it, naming the component
     * that needs it.
     */
    public static TypedValue resolveAttributeOrThrow(Context context, int attr, String componentName) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value == null) {
            // getResourceName turns the attribute id into its full resource name for the message;
            // an id with no resource makes that call throw instead.
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme.", componentName, context.getResources().getResourceName(attr)));
        }
        return value;
    }

    /**
     * Limits to the closed range 0..1, for example -0.2 gives 0.0 and 1.7 gives 1.0; NaN fails
     * both comparisons and is returned unchanged.
     */
    public static double clampUnit(double d) {
        return d < 0.0d ? 0.0d : d > 1.0d ? 1.0d : d;
    }

    /**
     * Bounds must be ordered, and equal bounds are allowed and always return that bound, for
     * example clampFloat(5, 0, 3) gives 3; a NaN bound makes the order check fail and throws.
     */
    public static float clampFloat(float value, float minimum, float maximum) {
        if (minimum <= maximum) {
            return value < minimum ? minimum : value > maximum ? maximum : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }

    /**
     * Same rule as clampFloat on ints, for example clampInt(-4, 0, 10) gives 0 and clampInt(7, 0,
     * 10) gives 7.
     */
    public static int clampInt(int value, int minimum, int maximum) {
        if (minimum <= maximum) {
            return value < minimum ? minimum : value > maximum ? maximum : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }

    /**
     * Same ordered-bounds check as clampInt, but the empty-range message goes through
     * e_2.throwIllegalArgument instead of a direct throw.
     */
    public static long clampLong(long value, long minimum, long maximum) {
        if (minimum <= maximum) {
            return value < minimum ? minimum : value > maximum ? maximum : value;
        }
        e_2.throwIllegalArgument("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        return 0L;
    }

    /**
     * Shows at most one prompt per call, checking in a fixed order: exact alarm permission first,
     * then battery optimisation, then vendor background settings; nothing happens unless readiness
     * reports inviteReady.
     */
    public static void ensureExactAlarmPermission(Activity activity, TextBinding textBinding) {
        // Calling getClass makes a null binding throw at once, before any dialog work starts.
        textBinding.getClass();
        AutoPlayReadiness readiness = PreparationUtils.parseJson(activity);
        if (readiness.inviteReady) {
            if (!readiness.exactAlarmGranted) {
                String nonNullField = activity.getString(R.string.dlg_exact_alarm_title);
                nonNullField.getClass();
                String nonNullField1 = activity.getString(R.string.dlg_exact_alarm_msg);
                String nonNullField2 = activity.getString(R.string.dlg_exact_alarm_go_settings);
                nonNullField2.getClass();
                // The dialog's confirm action wraps the binding in a DispatchTask, and the return
                // keeps the later checks from running until the permission is granted.
                PreparationHelper.showConfirmDialog(activity, nonNullField, nonNullField1, nonNullField2, new DispatchTask(9, textBinding), activity.getString(R.string.dlg_exact_alarm_later), null, null, 1924);
                return;
            }
            if (!readiness.batteryOptIgnored) {
                ((androidx.emoji2.text.x_2) textBinding).y();
            } else {
                // The vendor dialog is skipped once the OEM settings were opened or when no
                // auto-start settings are known for the device.
                if (readiness.oemOpened || BackgroundHelper.getAutoStartSettings().isEmpty()) {
                    return;
                }
                BackgroundHelper.showVendorBackgroundDialog(activity, null);
            }
        }
    }

    public static int dpToPx(CommerceAccountActivity commerceAccountActivity, int dp) {
        // Multiplies by display density and truncates toward zero, for example density 2.75 and 10
        // dp give 27.5, which becomes 27.
        return (int) (commerceAccountActivity.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Chooses the expected length from length when positive, else from fallbackLength when
     * positive, else none; with none the body is accepted without a size check.
     */
    public static SystemGetResponse createBodyChecked(byte[] bytes, String contentType, long length, long fallbackLength) throws IOException {
        Long expectedLength;
        Long primaryLength = Long.valueOf(length);
        if (length <= 0) {
            primaryLength = null;
        }
        if (primaryLength != null) {
            expectedLength = Long.valueOf(primaryLength.longValue());
        } else {
            Long secondaryLength = Long.valueOf(fallbackLength);
            if (fallbackLength <= 0) {
                secondaryLength = null;
            }
            expectedLength = secondaryLength != null ? Long.valueOf(secondaryLength.longValue()) : null;
        }
        // Example: length 0, fallbackLength 512 and a 512-byte array pass; a 500-byte array
        // reaches the mismatch branch instead.
        if (expectedLength == null || expectedLength.longValue() == bytes.length) {
            return new SystemGetResponse(bytes, contentType, expectedLength);
        }
        e_2.throwIllegalState("system_get_length_mismatch:", bytes.length, 47, expectedLength);
        return null;
    }

    /**
     * Decides whether a morning preparation intent should run and, if so, wraps a
     * MorningWorkRequest and its deadline in a RescueCoordinator; every rejection returns null.
     */
    public static RescueCoordinator buildPickupJob(Context context, Intent intent) {
        // Work only runs with an accepted consent version and no pending withdrawal.
        SharedPreferences consentPreferences = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int acceptedVersion = consentPreferences.getInt("accepted_version", 0);
        boolean withdrawalPending = consentPreferences.getBoolean("withdrawal_pending", false);
        // The accepted consent version must reach the fixed threshold, and the
        // stop-foreground-poll action never builds work.
        if (acceptedVersion >= 20260816 && !withdrawalPending && !StringUtils.areEqual(intent.getAction(), "cn.alravio.chenhua.action.MORNING_STOP_FOREGROUND_POLL")) {
            Context applicationContext = context.getApplicationContext();
            String snapshotExtra = intent.getStringExtra("configSnapshotJson");
            String configSnapshotJson = snapshotExtra != null ? snapshotExtra : "";
            long targetExtra = intent.getLongExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", 0L);
            Long requestedTarget = Long.valueOf(targetExtra);
            // A missing or non-positive target extra counts as absent, so the target is computed
            // from the routine instead.
            if (targetExtra <= 0) {
                requestedTarget = null;
            }
            long targetTime;
            if (requestedTarget != null) {
                targetTime = requestedTarget.longValue();
            } else {
                // Next occurrence of the routine's time of day.
                RoutineSnapshot config = CloseUtils.parseSnapshot(configSnapshotJson);
                // When the intent carries no parsable snapshot, the routine falls back to the
                // config loaded through MorningHub.
                RoutineSnapshot routine = config != null ? config : DreamUtils.convertDraft(new app.morning.MorningHub(Objects.requireNonNull(applicationContext), 17).loadMorningConfig());
                int hour = routine.playbackHour;
                int minute = routine.playbackMinute;
                long scheduleNow = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(scheduleNow);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Example: at 07:30 with a 07:00 routine, today's 07:00 is not in the future, so
                // the target moves to 07:00 tomorrow; a target equal to now also moves.
                if (calendar.getTimeInMillis() <= scheduleNow) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                targetTime = calendar.getTimeInMillis();
            }
            String runIdExtra = intent.getStringExtra("cn.alravio.chenhua.extra.RUN_ID");
            String runId = runIdExtra != null ? runIdExtra : "";
            // A blank run id is replaced by a fresh one so the telemetry and job lookups below
            // always have an id.
            if (StringUtils.isBlank(runId)) {
                new RunLogStore(Objects.requireNonNull(applicationContext));
                runId = RunLogStore.newRunId();
            }
            boolean recoveryStart = intent.getBooleanExtra("cn.alravio.chenhua.extra.PREPARE_RECOVERY_START", false);
            boolean manualStart = intent.getBooleanExtra("cn.alravio.chenhua.extra.PREPARE_MANUAL_START", false);
            String pickupKindExtra = intent.getStringExtra("cn.alravio.chenhua.extra.PREPARE_PICKUP_KIND");
            String pickupKind = pickupKindExtra != null ? pickupKindExtra : "";
            String action = intent.getAction();
            PickupMode pickupMode;
            // Mode table: the foreground-poll action polls; the pickup-once action picks up once;
            // refresh and register actions register only when manual and otherwise pick up once;
            // any other action polls when manual, picks up once on recovery, and registers only
            // otherwise.
            if ("cn.alravio.chenhua.action.MORNING_FOREGROUND_POLL".equals(action)) {
                pickupMode = PickupMode.FOREGROUND_POLL;
            } else if ("cn.alravio.chenhua.action.MORNING_PICKUP_ONCE".equals(action)) {
                pickupMode = PickupMode.PICKUP_ONCE;
            } else if ("cn.alravio.chenhua.action.MORNING_REFRESH_CONTEXT".equals(action) || "cn.alravio.chenhua.action.MORNING_REGISTER_JOB".equals(action)) {
                pickupMode = manualStart ? PickupMode.REGISTER_ONLY : PickupMode.PICKUP_ONCE;
            } else if (manualStart) {
                pickupMode = PickupMode.FOREGROUND_POLL;
            } else {
                pickupMode = recoveryStart ? PickupMode.PICKUP_ONCE : PickupMode.REGISTER_ONLY;
            }
            long now = System.currentTimeMillis();
            long pollDeadline = now + 45000;
            // Ordinal 2 caps the deadline at min(target, now + 45 s); other modes use now + 30 s,
            // capped by the target, or by five minutes before it for pickup kinds ending in
            // _OPPORTUNITY; example: target 200 s away with an opportunity kind gives a deadline
            // already past.
            long deadline = pickupMode.ordinal() != 2 ? StringUtils.endsWith(pickupKind, "_OPPORTUNITY", false) ? Math.min(now + 30000, targetTime - 300000) : Math.min(now + 30000, targetTime) : Math.min(targetTime, pollDeadline);
            // Both telemetry events are recorded before the window check, so skipped starts still
            // log service_start.
            EventTelemetry.recordRoundObserved(targetTime, applicationContext, "morning", runId);
            EventTelemetry.recordEventWithFields(runId, "service_start", MapUtils.mapOf(new Pair("mode", pickupMode.name()), new Pair("pickupKind", pickupKind)));
            if (deadline <= now) {
                Map<String, String> skippedFields = Collections.singletonMap("pickupKind", pickupKind);
                EventTelemetry.recordEventWithFields(runId, "pickup_window_skipped", skippedFields);
                return null;
            }
            // An automatic foreground poll proceeds only when preparation is still wanted for this
            // target and run.
            if (pickupMode == PickupMode.FOREGROUND_POLL && !manualStart && !PreparationUtils.isPreparationDesired(targetTime, applicationContext, "morning", runId)) {
                return null;
            }
            if (pickupMode == PickupMode.PICKUP_ONCE) {
                boolean manualRequest;
                // The manual flag comes from the intent, or else from the stored job for this run,
                // defaulting to false when no job exists.
                if (!manualStart) {
                    MorningGenerationJob job = new JobStore(applicationContext).findByRunId(runId);
                    manualRequest = job != null ? job.manualRequest : false;
                } else {
                    manualRequest = true;
                }
                // Non-manual pickups are refused more than 30 minutes before the target, for
                // example 45 minutes ahead returns null while 20 minutes ahead continues; any
                // pickup at or after the target is refused.
                if (targetTime <= now || (!manualRequest && now < targetTime - 1800000)) {
                    return null;
                }
            }
            GenerationPickupClaim generationPickupClaim = null;
            if (pickupMode == PickupMode.PICKUP_ONCE) {
                ScheduleStateStore scheduleStateStore = new ScheduleStateStore(applicationContext, 0);
                // A positive claim epoch means a claim was already taken, so it is rebuilt and
                // kept only if still active; otherwise a new claim is attempted and dropped unless
                // acquired.
                long claimEpoch = intent.getLongExtra("cn.alravio.chenhua.extra.PREPARE_PICKUP_CLAIM_EPOCH", 0L);
                if (claimEpoch > 0) {
                    generationPickupClaim = new GenerationPickupClaim("morning", runId, targetTime, pickupKind, claimEpoch, 0L, null, 192);
                    if (!scheduleStateStore.checkActiveClaim(generationPickupClaim)) {
                        generationPickupClaim = null;
                    }
                } else {
                    GenerationPickupClaimResult claimResult = ScheduleStateStore.claimPickup(scheduleStateStore, "morning", runId, targetTime, pickupKind);
                    if (!claimResult.acquired) {
                        claimResult = null;
                    }
                    if (claimResult != null) {
                        generationPickupClaim = claimResult.claim;
                    }
                }
            }
            // Only pickup-once work needs a claim; without one it returns null so the same pickup
            // cannot be built twice.
            if (pickupMode != PickupMode.PICKUP_ONCE || generationPickupClaim != null) {
                String scriptJobId = intent.getStringExtra("cn.alravio.chenhua.extra.SCRIPT_JOB_ID");
                if (scriptJobId == null) {
                    scriptJobId = "";
                }
                String scriptJobType = intent.getStringExtra("cn.alravio.chenhua.extra.SCRIPT_JOB_TYPE");
                if (scriptJobType == null) {
                    scriptJobType = "";
                }
                // The refresh flag is true only for the refresh-context action, and a missing
                // submitted-at extra becomes 0.
                return new RescueCoordinator(applicationContext, new MorningWorkRequest(targetTime, runId, configSnapshotJson, scriptJobId, scriptJobType, intent.getLongExtra("cn.alravio.chenhua.extra.SCRIPT_JOB_SUBMITTED_AT", 0L), recoveryStart, manualStart, pickupMode, pickupKind, generationPickupClaim, StringUtils.areEqual(intent.getAction(), "cn.alravio.chenhua.action.MORNING_REFRESH_CONTEXT")), deadline);
            }
            return null;
        }
        return null;
    }

    /**
     * A resource reference is resolved through ContextCompat.getColor; an inline value uses the
     * raw data word as the color; an unresolved attribute returns fallback.
     */
    public static int resolveColorAttr(Context context, int attr, int fallback) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        Integer color = typedValue != null ? typedValue.resourceId != 0 ? Integer.valueOf(ContextCompat.getColor(context, typedValue.resourceId)) : Integer.valueOf(typedValue.data) : null;
        return color != null ? color.intValue() : fallback;
    }

    /**
     * Unlike resolveColorAttr there is no fallback: a missing attribute throws, naming the view's
     * class as the component that needs it.
     */
    public static int resolveViewColorAttr(View view, int attr) {
        Context context = view.getContext();
        TypedValue typedValue = resolveAttributeOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
        int resourceId = typedValue.resourceId;
        return resourceId != 0 ? ContextCompat.getColor(context, resourceId) : typedValue.data;
    }

    /**
     * Maps a primitive Java class to its wrapper, for example int to Integer.class, and returns
     * non-primitive classes unchanged; the reference must be a ClassBasedDeclarationContainer or
     * the cast throws.
     */
    public static final Class boxedClass(KClass classReference) {
        classReference.getClass();
        Class type = ((ClassBasedDeclarationContainer) classReference).getJClass();
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "boolean":
                return Boolean.class;
            case "char":
                return Character.class;
            case "byte":
                return Byte.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "float":
                return Float.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return type;
        }
    }

    /**
     * Builds the half-open range start until endExclusive, for example 0 and 3 give 0..2;
     * endExclusive at Integer.MIN_VALUE returns the empty range because endExclusive - 1 would
     * wrap to Integer.MAX_VALUE.
     */
    public static IntRange untilRange(int start, int endExclusive) {
        return endExclusive <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(start, endExclusive - 1);
    }

    /**
     * Decodes Base64 image bytes as if drawn at 480 dpi and scales them to the device density, so
     * a 240 dpi device gets half the pixel size; any failure, including invalid Base64, returns
     * null.
     */
    public static BitmapDrawable decodeBitmapDrawable(Context context, String encoded) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT));
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = 480;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                // The stream is closed on both the success and failure paths, and errors while
                // closing are ignored.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(byteArrayInputStream, null, options));
                try {
                    byteArrayInputStream.close();
                } catch (Throwable ignored) {
                }
                return bitmapDrawable;
            } catch (Throwable error) {
                try {
                    byteArrayInputStream.close();
                } catch (Throwable ignored) {
                }
                return null;
            }
        } catch (Throwable error) {
            return null;
        }
    }

    /**
     * Locks on the class, the same lock writeSecurePref takes, so a read never sees a write in
     * progress from these methods.
     */
    public static String readSecurePref(Context context, String key) {
        synchronized (AppHelpers.class) {
            String decrypted = null;
            if (context != null && !CommonUtils.isBlank("vkeyid_settings") && !CommonUtils.isBlank(key)) {
                try {
                    String string = context.getSharedPreferences("vkeyid_settings", 0).getString(key, "");
                    // A missing or blank stored value returns null before any decryption; a
                    // decryption error also leaves the result null.
                    if (CommonUtils.isBlank(string)) {
                        return null;
                    }
                    decrypted = PayHelper.decryptFromHex(PayHelper.buildKeyString(), string);
                } catch (Throwable ignored) {
                }
                return decrypted;
            }
            return null;
        }
    }

    /**
     * Encrypts the value with the same key string readSecurePref uses and saves it as a
     * single-entry map; a null context, a blank key or any error leaves storage unchanged without
     * signalling.
     */
    public static void writeSecurePref(Context context, String key, String value) {
        synchronized (AppHelpers.class) {
            if (!CommonUtils.isBlank("vkeyid_settings") && !CommonUtils.isBlank(key) && context != null) {
                try {
                    String encrypted = PayHelper.encryptToHex(PayHelper.buildKeyString(), value);
                    HashMap<String, String> values = new HashMap<>();
                    values.put(key, encrypted);
                    AppUtils.saveToPreferences(context, "vkeyid_settings", values);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Scales backgroundColor's alpha by alphaFactor and draws it on top of color, for example
     * alpha 255 with factor 0.5 rounds to 128 for a half-strength overlay.
     */
    public static int withAlphaFactor(float alphaFactor, int color, int backgroundColor) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(backgroundColor, Math.round(Color.alpha(backgroundColor) * alphaFactor)), color);
    }

    public static boolean isVisibleColor(int color) {
        // Zero is rejected before the luminance check, so only non-zero colors brighter than mid
        // luminance count.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Compares a candidate with the current best for focus movement in a direction: the candidate
     * must share the perpendicular band with the source while the best does not.
     */
    public static boolean isBetterCandidate(int direction, Rect sourceRect, Rect candidateRect, Rect bestCandidateRect) {
        if (!overlapsInDirection(direction, sourceRect, candidateRect) || overlapsInDirection(direction, sourceRect, bestCandidateRect)) {
            return false;
        }
        // When the best is not wholly past the source in the direction, the overlapping candidate
        // wins outright.
        if (direction == 17) {
            if (sourceRect.left < bestCandidateRect.right) {
                return true;
            }
        } else if (direction == 33) {
            if (sourceRect.top < bestCandidateRect.bottom) {
                return true;
            }
        } else if (direction == 66) {
            if (sourceRect.right > bestCandidateRect.left) {
                return true;
            }
        } else if (direction != 130) {
            e_2.throwIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            return false;
        } else if (sourceRect.bottom > bestCandidateRect.top) {
            return true;
        }
        // Left and right end here in the candidate's favour; up and down also compare gaps, for
        // example moving up with source top 100, candidate bottom 90 and best top 50 gives a gap
        // of 10 below 50, so the candidate wins.
        if (direction != 17 && direction != 66) {
            int gapDistance = getGapDistance(direction, sourceRect, candidateRect);
            int edgeDistance = direction != 17 ? direction != 33 ? direction != 66 ? direction != 130 ? 0 : bestCandidateRect.bottom - sourceRect.bottom : bestCandidateRect.right - sourceRect.right : sourceRect.top - bestCandidateRect.top : sourceRect.left - bestCandidateRect.left;
            if (gapDistance >= Math.max(1, edgeDistance)) {
                return false;
            }
        }
        return true;
    }

    // Directions are View focus constants: 17 left, 33 up, 66 right, 130 down.
    public static boolean overlapsInDirection(int direction, Rect sourceRect, Rect rect) {
        if (direction == 17 || direction == 66) {
            return rect.bottom >= sourceRect.top && rect.top <= sourceRect.bottom;
        }
        if (direction == 33 || direction == 130) {
            return rect.right >= sourceRect.left && rect.left <= sourceRect.right;
        }
        e_2.throwIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        return false;
    }

    /**
     * Measures from the source's leading edge to the rect's near edge and clamps overlaps to 0,
     * for example moving right with source right 100 and rect left 150 gives 50.
     */
    public static int getGapDistance(int direction, Rect sourceRect, Rect rect) {
        if (direction != 17 && direction != 33 && direction != 66 && direction != 130) {
            e_2.throwIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            return 0;
        }
        return Math.max(0, direction != 17 ? direction != 33 ? direction != 66 ? direction != 130 ? 0 : rect.top - sourceRect.bottom : rect.left - sourceRect.right : sourceRect.top - rect.bottom : sourceRect.left - rect.right);
    }

    /**
     * For left and right it measures between vertical centers, for up and down between horizontal
     * centers, using integer halves, for example tops 0 and 30 with heights 20 and 10 give 10
     * versus 35, a distance of 25.
     */
    public static int getCenterDistance(int direction, Rect sourceRect, Rect rect) {
        int distance;
        if (direction == 17) {
            int sourceCenter = sourceRect.top + (sourceRect.height() / 2);
            int top = rect.top;
            distance = Math.abs(sourceCenter - ((rect.height() / 2) + top));
        } else if (direction != 33) {
            if (direction != 66) {
                if (direction != 130) {
                    e_2.throwIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    return 0;
                }
                int sourceCenter = sourceRect.left + (sourceRect.width() / 2);
                int left = rect.left;
                distance = Math.abs(sourceCenter - ((rect.width() / 2) + left));
            } else {
                int sourceCenter = sourceRect.top + (sourceRect.height() / 2);
                int top = rect.top;
                distance = Math.abs(sourceCenter - ((rect.height() / 2) + top));
            }
        } else {
            int sourceCenter = sourceRect.left + (sourceRect.width() / 2);
            int left = rect.left;
            distance = Math.abs(sourceCenter - ((rect.width() / 2) + left));
        }
        return distance;
    }

    /**
     * True when the candidate reaches further in the direction than the source, for example moving
     * left with source 100..200 and candidate 50..150; a candidate of 50..250 that spans the
     * source's right edge gives false.
     */
    public static boolean isBeyondCandidate(int direction, Rect sourceRect, Rect candidateRect) {
        if (direction == 17) {
            int sourceRight = sourceRect.right;
            int candidateRight = candidateRect.right;
            if ((sourceRight <= candidateRight && sourceRect.left < candidateRight) || sourceRect.left <= candidateRect.left) {
                return false;
            }
        } else if (direction == 33) {
            int sourceBottom = sourceRect.bottom;
            int candidateBottom = candidateRect.bottom;
            if ((sourceBottom <= candidateBottom && sourceRect.top < candidateBottom) || sourceRect.top <= candidateRect.top) {
                return false;
            }
        } else if (direction == 66) {
            int sourceLeft = sourceRect.left;
            int candidateLeft = candidateRect.left;
            if ((sourceLeft >= candidateLeft && sourceRect.right > candidateLeft) || sourceRect.right >= candidateRect.right) {
                return false;
            }
        } else {
            if (direction != 130) {
                e_2.throwIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
            }
            int sourceTop = sourceRect.top;
            int candidateTop = candidateRect.top;
            if ((sourceTop >= candidateTop && sourceRect.bottom > candidateTop) || sourceRect.bottom >= candidateRect.bottom) {
                return false;
            }
        }
        return true;
    }

    /**
     * Non-positive times always fail; otherwise three cases pass: automatic, manual or
     * foreground-poll triggers before the target with no start, playback pickup with no start, or
     * a rescue after a start, the last two only from the target until 150 s later.
     */
    public static boolean isInPickupWindow(PickupTrigger pickupTrigger, long now, long targetTime, long startedAt) {
        if (now <= 0 || targetTime <= 0) {
            return false;
        }
        // Example: with startedAt 0, a playback pickup 100 s after the target passes, while the
        // same pickup at exactly 150 s fails.
        return (now > 0 && targetTime > 0 && now < targetTime && startedAt <= 0 && (pickupTrigger == PickupTrigger.AUTOMATIC_PICKUP || pickupTrigger == PickupTrigger.MANUAL_PICKUP || pickupTrigger == PickupTrigger.FOREGROUND_POLL)) || (now > 0 && targetTime > 0 && startedAt <= 0 && (pickupTrigger == PickupTrigger.PLAYBACK_PICKUP ? now >= targetTime && now < targetTime + 150000 : (now < targetTime && (pickupTrigger == PickupTrigger.AUTOMATIC_PICKUP || pickupTrigger == PickupTrigger.MANUAL_PICKUP)))) || (pickupTrigger == PickupTrigger.PLAYBACK_RESCUE && startedAt > 0 && now >= targetTime && now < targetTime + 150000);
    }
}
