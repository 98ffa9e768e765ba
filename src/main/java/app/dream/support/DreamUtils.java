/*
 * Static helpers for the dream feature. They pick a name-provider adapter from the device brand
 * and system properties, merge and edit JSON payloads, check generated WAV files, and tune
 * TextView layout and baselines across API levels. The central path is parseDreamIntent, which
 * turns an incoming intent into a DreamTask only if several checks all pass: the consent
 * preferences, the stored DreamSessionState, a WakeStore claim and, for one-shot pickups, a
 * ScheduleStateStore claim. wrapThrowable and rethrowWrapped work as a pair, and the held
 * throwable escapes unchecked through sneakyThrow.
 */
package app.dream.support;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import support.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.emoji2.text.u_2;
import androidx.emoji2.text.v_2;

import app.adapter.CodeAdapter;

import app.background.BackgroundHelper;


import app.common.LocalizedNameProvider;

import app.dream.AudioValidationResult;
import app.dream.CloudScriptJobPendingException;
import app.dream.GenerationException;
import app.dream.GenerationPickupClaim;
import app.dream.GenerationPickupClaimResult;
import app.dream.HttpRequestClient;
import app.dream.PackageException;
import app.dream.ScheduleStateStore;
import app.dream.WakeStore;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

import app.dream3.CloseUtils;



import helpers.EmojiDeleteHandler;

import app.net.RequestExecutor;

import app.playback.DeviceIdProvider;
import app.playback.DreamTask;
import app.playback.PickupMode;
import app.playback.PreparationTaskKey;

import androidx.core.text.PrecomputedTextCompat;

import app.prep.PreparationUtils;

import app.rom.OppoAdapter;


import java.nio.charset.StandardCharsets;
import app.text.StringUtils;

import androidx.core.widget.TextViewCompat;

import app.tuple.Failure;

import app.view.LifecycleListener;



import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every helper is static, and the two LifecycleListener callbacks are empty.
 */
public abstract class DreamUtils implements LifecycleListener {

    /**
     * Reads a property through the hidden SystemProperties.get method by reflection. Any
     * Throwable, such as a missing class or method or a failed invoke, yields an empty string
     * instead of propagating.
     */
    public static String getSystemProperty(String str) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class).invoke(null, str);
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Matches Build.BRAND case-insensitively against groups of brand strings, and the first match
     * decides the adapter. An empty or null brand returns null at once. An unmatched brand also
     * returns null, so callers must handle a null provider.
     */
    public static LocalizedNameProvider createRomAdapter() {
        String str = Build.BRAND;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (str.equalsIgnoreCase("huawei") || str.equalsIgnoreCase("honor") || str.equalsIgnoreCase("华为")) {
            return new CodeAdapter(12);
        }
        if (str.equalsIgnoreCase("xiaomi") || str.equalsIgnoreCase("redmi") || str.equalsIgnoreCase("meitu") || str.equalsIgnoreCase("小米") || str.equalsIgnoreCase("blackshark")) {
            return new EmojiDeleteHandler(15);
        }
        if (str.equalsIgnoreCase("vivo")) {
            return new CodeAdapter(14);
        }
        if (str.equalsIgnoreCase("oppo") || str.equalsIgnoreCase("oneplus") || str.equalsIgnoreCase("realme")) {
            // This adapter is handed back with its enabled flag cleared.
            OppoAdapter oppoAdapter = new OppoAdapter();
            oppoAdapter.enabled = false;
            return oppoAdapter;
        }
        if (str.equalsIgnoreCase("lenovo") || str.equalsIgnoreCase("zuk")) {
            // Both bound and connected start false on the returned provider.
            DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
            deviceIdProvider.bound = false;
            deviceIdProvider.connected = false;
            return deviceIdProvider;
        }
        if (str.equalsIgnoreCase("nubia")) {
            return new CodeAdapter(13);
        }
        if (str.equalsIgnoreCase("samsung")) {
            return new EmojiDeleteHandler(14);
        }
        // The two property probes run only after the earlier brand groups fail. A device whose
        // brand is in the last group but which reports either property gets this adapter instead.
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui")) || !TextUtils.isEmpty(getSystemProperty("hw_sc.build.platform.version"))) {
            return new CodeAdapter(12);
        }
        if (str.equalsIgnoreCase("meizu") || str.equalsIgnoreCase("mblu")) {
            return new EmojiDeleteHandler(13);
        }
        return null;
    }

    /**
     * Copies the keys of the first object, then the second, into a new object, so the second value
     * wins on a duplicate key. For example, {a:1,b:2} merged with {b:3} gives {a:1,b:3}. A null
     * argument is skipped, and neither input is written to. A JSONException is logged, and the
     * keys copied up to that point are returned.
     */
    public static JSONObject mergeJson(JSONObject jSONObject, JSONObject jSONObject2) {
        JSONObject jSONObject3 = new JSONObject();
        try {
            JSONObject[] jSONObjectArr = {jSONObject, jSONObject2};
            for (int i = 0; i < 2; i++) {
                JSONObject jSONObject4 = jSONObjectArr[i];
                if (jSONObject4 != null) {
                    Iterator<String> it = jSONObject4.keys();
                    while (it.hasNext()) {
                        String next = it.next();
                        jSONObject3.put(next, jSONObject4.get(next));
                    }
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return jSONObject3;
    }

    /**
     * A null value removes the key rather than storing a JSON null, so absence of the key means
     * unset.
     */
    public static void putOptionalBoolean(JSONObject jSONObject, String str, Boolean bool) throws JSONException {
        if (bool == null) {
            jSONObject.remove(str);
        } else {
            jSONObject.put(str, bool);
        }
    }

    /**
     * True only for the mounted read-write or mounted read-only state, and only when a storage
     * directory object is also returned.
     */
    public static boolean isExternalStorageReady() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState != null && externalStorageState.length() > 0 && (externalStorageState.equals("mounted") || externalStorageState.equals("mounted_ro")) && Environment.getExternalStorageDirectory() != null;
    }

    /**
     * Big-endian layout: index 0 holds the highest 8 bits. For example, 258 (0x102) becomes {0, 0,
     * 1, 2}.
     */
    public static byte[] intToBytes(int i) {
        byte[] bArr = new byte[4];
        bArr[3] = (byte) (i % 256);
        bArr[2] = (byte) ((i >> 8) % 256);
        bArr[1] = (byte) ((i >> 16) % 256);
        bArr[0] = (byte) ((i >> 24) % 256);
        return bArr;
    }

    /**
     * A cancellation is never retried, even when it would also match one of the other tests.
     * Otherwise the result is true for pending cloud script jobs, package and generation
     * exceptions, network errors and retryable HTTP errors.
     */
    public static boolean isRetryableError(Exception exc) {
        RequestExecutor eventBinding = HttpRequestClient.eventBinding;
        return !BackgroundHelper.isCancellation(exc) && ((exc instanceof CloudScriptJobPendingException) || (exc instanceof PackageException) || (exc instanceof GenerationException) || BackgroundHelper.isNetworkError(exc) || BackgroundHelper.isRetryableHttpError(exc));
    }

    /**
     * Builds an idempotency key "android:<experience>:<hex>" and stores it in an object under
     * commerceFairUse. The hex part is the SHA-256 of "<experience>|<trimmed id>". The experience
     * is trimmed and lower-cased, and must be "morning" or "dream". A bad experience or a blank id
     * is passed to throwIllegalArgument with a reason code, and the method then returns without
     * writing.
     */
    public static void putFairUseExperience(JSONObject jSONObject, String str, String str2) throws IOException, NoSuchAlgorithmException, JSONException {
        // The id is dereferenced first, so a null id fails with NullPointerException before any
        // other check.
        str2.getClass();
        String lowerCase = StringUtils.trim(str).toString().toLowerCase(Locale.ROOT);
        lowerCase.getClass();
        if (!lowerCase.equals("morning") && !lowerCase.equals("dream")) {
            androidx.activity.e_2.throwIllegalArgument("invalid_fair_use_experience");
            return;
        }
        String lowerCase2 = StringUtils.trim("scheduled").toString().toLowerCase(Locale.ROOT);
        lowerCase2.getClass();
        if (!lowerCase2.equals("scheduled") && !lowerCase2.equals("manual")) {
            androidx.activity.e_2.throwIllegalArgument("invalid_fair_use_request_kind");
            return;
        }
        String trim = StringUtils.trim(str2).toString();
        // For example, experience " Dream " with id "t1" hashes the UTF-8 bytes of "dream|t1".
        if (!StringUtils.isBlank(trim)) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            String str3 = lowerCase + "|" + trim;
            Charset charset = StandardCharsets.UTF_8;
            charset.getClass();
            byte[] bytes = str3.getBytes(charset);
            bytes.getClass();
            byte[] digest = messageDigest.digest(bytes);
            digest.getClass();
            StringBuilder sb = new StringBuilder();
            sb.append((CharSequence) "");
            // The prefix, separator and suffix are all empty, so the 32 digest bytes run together
            // as 64 hex characters.
            int i = 0;
            for (byte b : digest) {
                i++;
                if (i > 1) {
                    sb.append((CharSequence) "");
                }
                // Formatting a Byte with %02x uses its unsigned 8-bit value, so -1 prints as "ff",
                // and 10 prints as "0a".
                sb.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
            }
            sb.append((CharSequence) "");
            String sb2 = sb.toString();
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("idempotencyKey", "android:" + lowerCase + ":" + sb2);
            // Any existing commerceFairUse value on the target object is replaced.
            JSONObject put = jSONObject.put("commerceFairUse", jSONObject2);
            put.getClass();
            return;
        }
        androidx.activity.e_2.throwIllegalArgument("fair_use_logical_task_id_required");
    }

    /**
     * Finds the first content provider that answers the emoji font intent and belongs to a system
     * app. It then gathers that package's signatures and builds a font request from the provider's
     * authority, package and signatures. Null is returned when no such provider exists or its
     * package cannot be found. Which signature helper is used depends on whether SDK_INT is at
     * least 28.
     */
    public static v_2 createEmojiCompatConfig(Context context) {
        CodeAdapter signatureHelper;
        if (Build.VERSION.SDK_INT >= 28) {
            signatureHelper = new androidx.emoji2.text.c_2(1);
        } else {
            signatureHelper = new CodeAdapter(1);
        }
        PackageManager packageManager = context.getPackageManager();
        AppUtils.checkNotNull("Package manager required to locate emoji font provider", packageManager);
        ProviderInfo providerInfo = null;
        for (ResolveInfo resolveInfo : packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo providerInfo2 = resolveInfo.providerInfo;
            if (providerInfo2 != null) {
                ApplicationInfo applicationInfo = providerInfo2.applicationInfo;
                // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM, so providers from apps without that
                // flag are passed over.
                if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                    providerInfo = providerInfo2;
                    break;
                }
            }
        }
        RequestExecutor requestExecutor = null;
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                Signature[] signatures = signatureHelper.getSignatures(packageManager, str2);
                ArrayList arrayList = new ArrayList();
                for (Signature signature : signatures) {
                    arrayList.add(signature.toByteArray());
                }
                // All signatures form one certificate set, given as the only element of the outer
                // list.
                requestExecutor = new RequestExecutor(str, str2, "emojicompat-emoji-font", Collections.singletonList(arrayList));
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        // A NameNotFoundException from the signature lookup leaves requestExecutor null, and that
        // leads here to a null result.
        if (requestExecutor != null) {
            return new v_2(new u_2(context, requestExecutor));
        }
        return null;
    }

    /**
     * A null throwable fails at getClass. rethrowWrapped reverses this wrapping.
     */
    public static final Failure wrapThrowable(Throwable th) {
        th.getClass();
        return new Failure(th);
    }

    /**
     * Returns a DreamTask or null. The result is null for the stop-foreground-poll action, failed
     * consent, a blank session id or a target time not after now. It is also null for a missing or
     * moved-on session, a result pickup without a packaged job, or a lost WakeStore claim. A
     * foreground poll no longer desired or a pickup claim not obtained gives null too. The order
     * matters: the cheap checks come first, and the WakeStore claim is tried before any
     * ScheduleStateStore claim.
     */
    public static DreamTask parseDreamIntent(Context context, Intent intent) {
        String string;
        intent.getClass();
        // isEqual marks a result pickup. It switches which extras are read, adds the packaging
        // check, forces PICKUP_ONCE, changes the kind default and changes the deadline formula.
        boolean isEqual = Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_RESULT_PICKUP");
        if (Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_STOP_FOREGROUND_POLL")) {
            return null;
        }
        if (isEqual) {
            string = intent.getStringExtra("cn.alravio.chenhua.extra.DREAM_RESULT_SESSION_ID");
        } else {
            string = intent.getStringExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID");
        }
        // A missing session id becomes empty and then fails the blank check below.
        if (string == null) {
            string = "";
        }
        // A missing target defaults to 0, which is never after now, so the method returns null.
        long longExtra = intent.getLongExtra(isEqual ? "cn.alravio.chenhua.extra.DREAM_RESULT_TARGET" : "cn.alravio.chenhua.extra.DREAM_TARGET_PLAYBACK_TIME", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Gate on stored consent: the accepted version must reach the threshold, and no withdrawal
        // may be pending. The target time must also be strictly in the future.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int i2 = sharedPreferences.getInt("accepted_version", 0);
        boolean z = sharedPreferences.getBoolean("withdrawal_pending", false);
        if (i2 >= 20260816 && !z && !StringUtils.isBlank(string) && longExtra > currentTimeMillis) {
            // A fresh store is built on each call, and an unknown id gives null.
            DreamSessionState findById = new DreamSessionStore(context).findById(string);
            if (findById == null) {
                return null;
            }
            String str = findById.scriptJobId;
            DreamSessionStatus dreamSessionStatus = findById.status;
            boolean z2 = findById.superseded;
            // The intent's target must equal the stored one exactly. A supersede, any recorded
            // mainline failure, playback or rescue start, or a playing or terminal status means the session
            // has moved on.
            if (z2 || findById.targetPlaybackMillis != longExtra || findById.mainlineFailureAtMillis > 0 || findById.playbackStartedAtMillis > 0 || findById.rescueStartedAtMillis > 0 || SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.PLAYING, DreamSessionStatus.PLAYED, DreamSessionStatus.FAILED, DreamSessionStatus.EXPIRED}).contains(dreamSessionStatus)) {
                return null;
            }
            // A result pickup needs a packaged dream session that has not started playing yet.
            if (isEqual && (StringUtils.isBlank(str) || !findById.scriptJobType.equals("dream_package") || !SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING}).contains(dreamSessionStatus))) {
                return null;
            }
            // For non-result intents the last argument is true. If the claim is refused, the
            // method stops before any schedule claim is taken.
            if (!new WakeStore(context, 2).tryClaim("dream", string, longExtra, !isEqual)) {
                return null;
            }
            boolean booleanExtra = intent.getBooleanExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_RECOVERY_START", false);
            PickupMode pickupMode = PickupMode.REGISTER_ONLY;
            PickupMode pickupMode2 = PickupMode.FOREGROUND_POLL;
            PickupMode pickupMode3 = PickupMode.PICKUP_ONCE;
            PickupMode selectedMode;
            // Mode selection works like this. A result pickup or the PICKUP_ONCE action gives
            // PICKUP_ONCE, and REGISTER_JOB gives REGISTER_ONLY. The FOREGROUND_POLL action gives
            // FOREGROUND_POLL. Any other action gives FOREGROUND_POLL unless the recovery-start
            // extra is true, in which case it gives PICKUP_ONCE.
            if (isEqual) {
                selectedMode = pickupMode3;
            } else if (Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_REGISTER_JOB")) {
                selectedMode = pickupMode;
            } else if (!Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_PICKUP_ONCE") && (Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_FOREGROUND_POLL") || !booleanExtra)) {
                selectedMode = pickupMode2;
            } else {
                selectedMode = pickupMode3;
            }
            // Only non-result foreground polls ask PreparationUtils whether preparation is still
            // wanted for this target and session.
            if (!isEqual && selectedMode == pickupMode2 && !PreparationUtils.isPreparationDesired(longExtra, context, "dream", string)) {
                return null;
            }
            String stringExtra = intent.getStringExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_PICKUP_KIND");
            // A missing pickup kind defaults to the hard result-pickup kind for result pickups and
            // to empty text otherwise. The kind feeds both the claim and the deadline.
            if (stringExtra == null) {
                if (isEqual) {
                    stringExtra = "DREAM_RESULT_PICKUP_HARD";
                } else {
                    stringExtra = "";
                }
            }
            GenerationPickupClaim claim;
            // Only PICKUP_ONCE takes a claim. A positive epoch from the intent, which is never
            // read for result pickups, rebuilds an existing claim, and it is kept only if
            // checkActiveClaim accepts it. Otherwise claimPickup tries to acquire a new claim. If
            // no claim results, the task is dropped.
            if (selectedMode == pickupMode3) {
                ScheduleStateStore scheduleStateStore = new ScheduleStateStore(context, 0);
                long claimEpoch;
                if (isEqual) {
                    claimEpoch = 0L;
                } else {
                    claimEpoch = intent.getLongExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_PICKUP_CLAIM_EPOCH", 0L);
                }
                if (claimEpoch > 0) {
                    GenerationPickupClaim generationPickupClaim = new GenerationPickupClaim("dream", string, longExtra, stringExtra, claimEpoch, 0L, null, 192);
                    if (scheduleStateStore.checkActiveClaim(generationPickupClaim)) {
                        claim = generationPickupClaim;
                    } else {
                        claim = null;
                    }
                } else {
                    GenerationPickupClaimResult claimPickup = ScheduleStateStore.claimPickup(scheduleStateStore, "dream", string, longExtra, stringExtra);
                    claim = claimPickup.acquired ? claimPickup.claim : null;
                }
                if (claim == null) {
                    return null;
                }
            } else {
                claim = null;
            }
            long min;
            // For a result pickup the deadline is now+30 s, capped at the target, or at target−5
            // min for kinds ending in _OPPORTUNITY. For example, now=1,000,000 and
            // target=1,100,000 with an opportunity kind give min(1,030,000, 800,000)=800,000.
            // Other intents use now+45 s for REGISTER_ONLY and now+30 s otherwise, capped at the
            // target. For example, now=1,000,000 and target=1,020,000 when registering give
            // 1,020,000.
            if (isEqual) {
                if (StringUtils.endsWith(stringExtra, "_OPPORTUNITY", false)) {
                    min = Math.min(currentTimeMillis + 30000, longExtra - 300000);
                } else {
                    min = Math.min(currentTimeMillis + 30000, longExtra);
                }
            } else {
                long j = 45000;
                if (selectedMode != pickupMode) {
                    j = 30000;
                }
                min = Math.min(longExtra, currentTimeMillis + j);
            }
            // The key pairs the target and session id under "dream". The boolean extras default to
            // false. configJson, operationEpoch and the script job id come from the stored
            // session.
            return new DreamTask(new PreparationTaskKey(longExtra, "dream", string), selectedMode, min, claim, isEqual, intent.getBooleanExtra("cn.alravio.chenhua.extra.DREAM_PICKUP_FOREGROUND", false), intent.getBooleanExtra("cn.alravio.chenhua.extra.DREAM_EXPECT_SCRIPT_JOB_HANDOFF", false), booleanExtra, stringExtra, findById.configJson, findById.operationEpoch, str, intent.getBooleanExtra("cn.alravio.chenhua.extra.DREAM_PICKUP_AFTER_REGISTRATION", false));
        }
        return null;
    }

    /**
     * Builds PrecomputedTextCompat params that match how the TextView lays out text now. From API
     * 28 the view's own metrics params are used. Earlier versions copy the paint, break strategy
     * and hyphenation frequency, and work out the direction heuristic here.
     */
    public static PrecomputedTextCompat.Params createTextParams(TextView textView) {
        TextDirectionHeuristic textDirectionHeuristic;
        int i = Build.VERSION.SDK_INT;
        if (i >= 28) {
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        TextPaint textPaint = new TextPaint(textView.getPaint());
        TextDirectionHeuristic textDirectionHeuristic2 = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = textView.getBreakStrategy();
        int hyphenationFrequency = textView.getHyphenationFrequency();
        // Password fields always use left-to-right, whatever the view's direction settings.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic2 = TextDirectionHeuristics.LTR;
        } else if (i >= 28 && (textView.getInputType() & 15) == 3) {
            byte directionality = Character.getDirectionality(android.icu.text.DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            if (directionality != 1 && directionality != 2) {
                textDirectionHeuristic2 = TextDirectionHeuristics.LTR;
            } else {
                textDirectionHeuristic2 = TextDirectionHeuristics.RTL;
            }
        } else {
            // z is true when the layout direction is RTL. It only matters for the default case
            // below.
            boolean z = true;
            if (textView.getLayoutDirection() != 1) {
                z = false;
            }
            // The values 2 to 7 are the platform's View.TEXT_DIRECTION_* constants. Case 6
            // (first-strong LTR) keeps the starting FIRSTSTRONG_LTR. Inherit and first-strong (0
            // and 1) fall to default and follow the layout direction.
            switch (textView.getTextDirection()) {
                case 2:
                    textDirectionHeuristic2 = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    textDirectionHeuristic2 = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    textDirectionHeuristic2 = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    textDirectionHeuristic2 = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    textDirectionHeuristic2 = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (z) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    } else {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    }
                    textDirectionHeuristic2 = textDirectionHeuristic;
                    break;
            }
        }
        return new PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDirectionHeuristic2).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    public static void walkViewParents(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            // Walks up the parent chain without acting on the parents.
            ViewParent parent = textView.getParent();
            while (parent instanceof View) {
                parent = parent.getParent();
            }
        }
    }

    /**
     * Sets the distance from the view's top to the first baseline. From API 28 this is delegated
     * to the platform. Otherwise the font top (with font padding) or ascent (without) is negative
     * above the baseline, and top padding becomes i plus that value. For example, i=40 with ascent
     * −30 gives padding 10. If i is not larger than the metric's size, the padding is left
     * unchanged.
     */
    public static void setFirstBaselineToTop(TextView textView, int i) {
        int i2;
        AppUtils.checkNonNegative(i);
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setFirstBaselineToTopHeight(i);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        if (textView.getIncludeFontPadding()) {
            i2 = fontMetricsInt.top;
        } else {
            i2 = fontMetricsInt.ascent;
        }
        if (i > Math.abs(i2)) {
            textView.setPadding(textView.getPaddingLeft(), i + i2, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }

    /**
     * Mirrors the top case for the last baseline on every API level. Bottom or descent is positive
     * below the baseline, so bottom padding becomes i minus it. For example, i=20 with descent 8
     * gives 12. A smaller target leaves the padding unchanged.
     */
    public static void setLastBaselineToBottom(TextView textView, int i) {
        int i2;
        AppUtils.checkNonNegative(i);
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        if (textView.getIncludeFontPadding()) {
            i2 = fontMetricsInt.bottom;
        } else {
            i2 = fontMetricsInt.descent;
        }
        if (i > Math.abs(i2)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), i - i2);
        }
    }

    /**
     * getFontMetricsInt(null) returns the font's recommended line height. The difference is
     * applied as extra spacing with multiplier 1. For example, i=60 with a 50-pixel font line
     * gives +10, and i=40 gives −10. An equal value changes nothing.
     */
    public static void setLeadingSpacing(TextView textView, int i) {
        AppUtils.checkNonNegative(i);
        int lineHeight = textView.getPaint().getFontMetricsInt(null);
        if (i != lineHeight) {
            textView.setLineSpacing(i - lineHeight, 1.0f);
        }
    }

    /**
     * Both lifecycle callbacks are no-ops.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    /**
     * Rethrows the throwable held by a Failure, unchecked, through sneakyThrow. Any other object,
     * null included, returns normally. The catch routes the throw so that checked exceptions
     * escape without a throws clause.
     */
    public static final void rethrowWrapped(Object obj) {
        try {
            if (obj instanceof Failure) {
                throw ((Failure) obj).exception;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reverses wrapActionModeCallback through the same TextViewCompat pair.
     */
    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback);
    }

    /**
     * Strict check of a generated file, which must be exactly a canonical 44-byte little-endian
     * RIFF/WAVE header followed by one 16-bit PCM data chunk. Sizes must agree with the real
     * length. For example, one second of mono 16 kHz audio needs block align 2, byte rate 32000
     * and data size 32000. The file length must then be 32044 and the RIFF size 32036. Any
     * exception becomes pcm_read_failed with the exception's simple name.
     */
    public static AudioValidationResult validatePcmWavFile(File file) {
        file.getClass();
        if (!file.isFile()) {
            return new AudioValidationResult("file_not_found", false);
        }
        long length = file.length();
        if (length < 44) {
            return new AudioValidationResult("file_too_small:" + length, false);
        }
        try {
            byte[] bArr = new byte[44];
            // readFully throws EOFException if fewer than 44 bytes arrive, and that becomes a
            // failed result. On error the stream and the original throwable go to closeFinally
            // before the rethrow.
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
            try {
                dataInputStream.readFully(bArr);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseUtils.closeFinally(dataInputStream, th);
                    throw th2;
                }
            }
            dataInputStream.close();
            ByteBuffer order = ByteBuffer.wrap(bArr).order(ByteOrder.LITTLE_ENDIAN);
            short s = order.getShort(22);
            int i = order.getInt(24);
            // The data size is read as a signed int, so a value with the top bit set turns
            // negative and fails the positive check.
            long j = order.getInt(40);
            Charset charset = StandardCharsets.UTF_8;
            boolean z = false;
            if (new String(bArr, 0, 4, charset).equals("RIFF") && new String(bArr, 8, 4, charset).equals("WAVE") && new String(bArr, 12, 4, charset).equals("fmt ") && order.getInt(16) == 16) {
                // Expects 16-bit PCM with a single data chunk right after the 44-byte header.
                if (order.getShort(20) == 1 && s > 0 && i > 0 && order.getShort(34) == 16) {
                    short s2 = order.getShort(32);
                    int i2 = s * 2;
                    // Each factor must match exactly. A data size that is not a whole number of
                    // frames, a trailing chunk after the data, or a RIFF size off by even one byte
                    // all give invalid_generated_pcm_layout.
                    z = s2 == i2 && order.getInt(28) == (long) i * s * 2L && new String(bArr, 36, 4, charset).equals("data") && j > 0 && j % i2 == 0 && j + 44 == length && order.getInt(4) + 8L == length;
                }
            }
            return new AudioValidationResult(z ? "ok" : "invalid_generated_pcm_layout", z);
        } catch (Exception e) {
            return new AudioValidationResult("pcm_read_failed:" + e.getClass().getSimpleName(), false);
        }
    }

    /**
     * Returns the same result as validatePcmWavFile for the same file.
     */
    public static AudioValidationResult checkPcmWavFile(File file) {
        return validatePcmWavFile(file);
    }

    /**
     * Looser check than validatePcmWavFile. It still demands at least 44 bytes, but it only
     * inspects the tags in the first 12, and it reports a missing path apart from a path that is
     * not a regular file.
     */
    public static AudioValidationResult validateWavHeader(File file) {
        if (!file.exists()) {
            return new AudioValidationResult("file_not_found", false);
        }
        if (!file.isFile()) {
            return new AudioValidationResult("not_a_file", false);
        }
        if (file.length() < 44) {
            return new AudioValidationResult("file_too_small:" + file.length(), false);
        }
        try {
            byte[] bArr = new byte[12];
            FileInputStream fileInputStream = new FileInputStream(file);
            int read;
            try {
                read = fileInputStream.read(bArr);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseUtils.closeFinally(fileInputStream, th);
                    throw th2;
                }
            }
            // A single read may return fewer bytes than asked, or −1 at end of file, and the count
            // is recorded in the reason.
            if (read < 12) {
                AudioValidationResult audioValidationResult = new AudioValidationResult("header_too_short:" + read, false);
                fileInputStream.close();
                return audioValidationResult;
            }
            fileInputStream.close();
            // "RIFF" at offset 0 and "WAVE" at offset 8.
            boolean isRiff = bArr[0] == 82 && bArr[1] == 73 && bArr[2] == 70 && bArr[3] == 70;
            boolean isWave = bArr[8] == 87 && bArr[9] == 65 && bArr[10] == 86 && bArr[11] == 69;
            if (isRiff && isWave) {
                return new AudioValidationResult("ok", true);
            }
            return new AudioValidationResult("invalid_wav_header", false);
        } catch (Exception e) {
            return new AudioValidationResult("read_failed:" + e.getClass().getSimpleName(), false);
        }
    }

    /**
     * Wraps only on API 26 and 27 (TextViewCompat). Null and already-wrapped callbacks come back
     * as is, so nothing is wrapped twice, and unwrapActionModeCallback undoes the wrapping.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passes through unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(th)" so that the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
