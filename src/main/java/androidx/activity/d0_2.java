/*
 * Static helpers that share no state except cached reflection handles: a persisted counter,
 * deletion of a named config file and of whole directory trees, Base64 encoding and decoding,
 * argument checks, suppressed-exception attachment, two cached lookups through TimedCache,
 * key-event dispatch for devices below API 28, EdgeEffect and Trace wrappers that depend on the
 * API level, a parser for content text rules, and setup and cleanup around a playback-package
 * rescue. The Trace, ActionBar and Dialog paths each resolve a hidden member by reflection at most
 * once per process and keep it in the static fields for later calls.
 */
package androidx.activity;

import app.chunking.ListUtils;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Trace;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EdgeEffect;

import cache.ContextLoader;
import cache.TimedCache;
import cache.ValueLoader;
import cn.alravio.chenhua.PreparationExecutionService;
import codec.Base64Tables;
import app.common.CommonUtils;
import compat.VersionHolder;
import app.compliance.ComplianceText;
import app.dream.AudioCacheManager;
import app.dream.GenerationPickupClaim;
import app.dream.HttpRequestClient;
import app.dream.NetworkSession;
import app.dream.PlaybackDeadline;
import app.dream.TimeBudget;
import edge.EdgeEffectApi31;
import edge.EdgeEffectLegacy;
import helpers.EmojiDeleteHandler;
import functions.Mapper;
import app.payment.SdkInstance;
import app.playback.PreparationHelper;
import app.playback.PreparationTaskKey;
import app.dream3.DreamUtils;
import reflect.SuppressedHolder;
import services.AppServices;
import app.review.WorkTask;
import kotlin.text.StringsKt;
import app.text.StringUtils;
import app.tuple.Pair;
import viewcompat.KeyEventHandler;
import viewcompat.KeyEventUtils;
import viewcompat.UnhandledKeyTag;

import com.yixu.chenhua.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public final class d0_2 {
    /**
     * Value of Trace.TRACE_TAG_APP, read by reflection in p() together with b and valid only once
     * b is non-null.
     */
    public static long a;
    /**
     * Cached Trace.isTagEnabled method; while it is null, p() first tries the public
     * Trace.isEnabled call.
     */
    public static Method b;
    /**
     * Set once the onMenuKeyEvent lookup in m() has been tried, so a failed lookup is not
     * repeated; d holds the result and may stay null.
     */
    public static boolean c;
    public static Method d;
    /**
     * Same once-only flag for the Dialog.mOnKeyListener field lookup whose result is kept in f.
     */
    public static boolean e;
    public static Field f;
    public static final d0_2 g_2 = new d0_2();

    /**
     * Increments a counter kept as a decimal string in encrypted preferences and returns the new
     * value. A missing, empty or non-numeric value counts as 0, so the first call returns 1, and a
     * stored "41" becomes 42. The method is synchronized on the class so that two callers in this
     * process cannot read the same old value. A failed write still returns the incremented value,
     * which means the next call can hand out that number again.
     */
    public static synchronized long a(Context context, String key) {
        long current = 0L;
        try {
            String stored = DreamUtils.readEncryptedPref(context, key, null, null);
            if (!TextUtils.isEmpty(stored)) {
                current = Long.parseLong(stored);
            }
        } catch (Throwable ignored) {
            // Missing or unreadable values count from zero.
        }
        // At Long.MAX_VALUE this addition wraps to Long.MIN_VALUE.
        long value = current + 1L;
        try {
            DreamUtils.writeEncryptedPref(context, key, Long.toString(value), null);
        } catch (Throwable ignored) {
            // Write failures are ignored.
        }
        return value;
    }

    /**
     * Clears the system property named configName, then deletes the matching file under a
     * .SystemConfig folder on external storage. It returns the empty string when the file existed
     * and a delete was attempted; the result of delete() is not checked. It returns null when
     * storage is not ready, the file is absent or the check throws.
     */
    public static String b(String configName) {
        try {
            System.clearProperty(configName);
        } catch (Throwable ignored) {
            // Missing system properties are normal; keep local cleanup best-effort.
        }

        String result = "";
        if (CommonUtils.isBlank("")) {
            // Joins the .SystemConfig prefix, the platform separator and configName into a path
            // relative to the external storage root.
            String relativePath = SharedSteps.appendValue(new StringBuilder(".SystemConfig"), File.separator, configName);

            try {
                if (app.dream.support.DreamUtils.isExternalStorageReady()) {
                    String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File systemFile = new File(externalPath, relativePath);

                    if (systemFile.exists()) {
                        systemFile.delete();
                        return result;
                    }
                }
            } catch (Exception ignored) {
                // External file cleanup is best-effort.
            }
            result = null;
        }

        return result;
    }

    /**
     * Decodes Base64 bytes using Base64Tables.decodeTable, in which -1 marks a byte to skip and -2
     * marks the padding byte. Full groups of four go through a fast path; anything containing
     * skipped bytes, padding or a short tail goes through a state machine that reads one byte at a
     * time. The buffer is sized at input.length * 3 / 4 and trimmed to the bytes actually written.
     * Example: 8 input bytes ending in two pads give a buffer of 6, one full group (3 bytes), then
     * one byte from the padded group, so a 4-byte copy is returned.
     */
    public static byte[] c(byte[] input) {
        int encodedIndex = 0;
        int bitBuffer = 0;
        int outputIndex = 0;
        // An upper bound on the output: each group of four input bytes yields at most three output
        // bytes.
        int decodedLength = input.length * 3 / 4;
        byte[] output = new byte[decodedLength];
        int[] decodeTable = Base64Tables.decodeTable;
        // Number of sextets gathered for the current group; 4 and 5 mean padding was seen.
        int carry = 0;

        while (true) {
            if (encodedIndex < input.length) {
                // The fast path runs only at a group boundary, so it resumes after the byte-wise
                // path completes each group.
                if (carry == 0) {
                    while (true) {
                        int nextGroup = encodedIndex + 4;
                        if (nextGroup > input.length) {
                            break;
                        }
                        // Any negative table entry makes the OR negative, which moves this group
                        // to the byte-wise path below.
                        bitBuffer = (decodeTable[input[encodedIndex] & 255] << 18)
                                | (decodeTable[input[encodedIndex + 1] & 255] << 12)
                                | (decodeTable[input[encodedIndex + 2] & 255] << 6)
                                | decodeTable[input[encodedIndex + 3] & 255];
                        if (bitBuffer < 0) {
                            break;
                        }
                        output[outputIndex + 2] = (byte) bitBuffer;
                        output[outputIndex + 1] = (byte) (bitBuffer >> 8);
                        output[outputIndex] = (byte) (bitBuffer >> 16);
                        encodedIndex = nextGroup;
                        outputIndex += 3;
                    }

                    // Reached only with carry still 0, so the whole input decoded as full groups
                    // and the buffer is returned, trimmed if needed.
                    if (encodedIndex >= input.length) {
                        if (carry != 1) {
                            if (carry == 2) {
                                output[outputIndex] = (byte) (bitBuffer >> 4);
                                outputIndex++;
                            } else if (carry == 3) {
                                output[outputIndex + 1] = (byte) (bitBuffer >> 2);
                                output[outputIndex] = (byte) (bitBuffer >> 10);
                                outputIndex += 2;
                            } else if (carry != 4) {
                                // Fall through to the exact-size result copy below.
                            } else {
                                e_2.throwIllegalArgument("bad base-64");
                                return null;
                            }

                            if (outputIndex == decodedLength) {
                                return output;
                            }

                            byte[] trimmed = new byte[outputIndex];
                            System.arraycopy(output, 0, trimmed, 0, outputIndex);
                            return trimmed;
                        }

                        e_2.throwIllegalArgument("bad base-64");
                        return null;
                    }
                }

                // Byte-wise path: each step feeds one table entry into bitBuffer and advances
                // carry.
                int group = input[encodedIndex] & 0xff;
                int sextet = decodeTable[group];
                if (carry == 0) {
                    if (sextet < 0) {
                        // At the start of a group only skippable bytes are tolerated; padding or
                        // an invalid entry here fails.
                        if (sextet != -1) {
                            break;
                        }
                    } else {
                        carry++;
                        bitBuffer = sextet;
                    }
                    encodedIndex++;
                    continue;
                }

                if (carry == 1) {
                    if (sextet < 0) {
                        if (sextet != -1) {
                            break;
                        }
                    } else {
                        bitBuffer = (bitBuffer << 6) | sextet;
                        carry++;
                    }
                    encodedIndex++;
                    continue;
                }

                if (carry == 2) {
                    if (sextet < 0) {
                        // The first pad after two sextets: the 12 gathered bits hold one byte, and
                        // the low 4 bits are dropped.
                        if (sextet != -2) {
                            if (sextet != -1) {
                                break;
                            }
                        } else {
                            carry = 4;
                            output[outputIndex] = (byte) (bitBuffer >> 4);
                            outputIndex++;
                        }
                    } else {
                        bitBuffer = (bitBuffer << 6) | sextet;
                        carry++;
                    }
                    encodedIndex++;
                    continue;
                }

                if (carry == 3) {
                    if (sextet < 0) {
                        if (sextet != -2) {
                            if (sextet != -1) {
                                break;
                            }
                        } else {
                            // The pad after three sextets: 18 bits give two bytes, so 2 low bits
                            // are dropped.
                            carry = 5;
                            output[outputIndex + 1] = (byte) (bitBuffer >> 2);
                            output[outputIndex] = (byte) (bitBuffer >> 10);
                            outputIndex += 2;
                        }
                    } else {
                        // The fourth sextet completes 24 bits, which are written as three bytes
                        // before a new group starts.
                        bitBuffer = (bitBuffer << 6) | sextet;
                        output[outputIndex + 2] = (byte) bitBuffer;
                        output[outputIndex + 1] = (byte) (bitBuffer >> 8);
                        output[outputIndex] = (byte) (bitBuffer >> 16);
                        outputIndex += 3;
                        carry = 0;
                    }
                    encodedIndex++;
                    continue;
                }

                // After one pad, only a second pad or a skippable byte is allowed.
                if (carry == 4) {
                    if (sextet != -2) {
                        if (sextet != -1) {
                            break;
                        }
                    } else {
                        carry++;
                        encodedIndex++;
                        continue;
                    }
                    encodedIndex++;
                    continue;
                }

                if (carry != 5) {
                    encodedIndex++;
                    continue;
                }

                // Once both pads are read, only skippable bytes may follow.
                if (sextet == -1) {
                    encodedIndex++;
                    continue;
                }
                break;
            }

            // Input ended mid-group. A lone sextet (carry 1) cannot form a byte, and a single pad
            // (carry 4) is incomplete, so both fail; unpadded tails of 2 or 3 sextets are flushed
            // as 1 or 2 bytes.
            if (carry != 1) {
                if (carry == 2) {
                    output[outputIndex] = (byte) (bitBuffer >> 4);
                    outputIndex++;
                } else if (carry == 3) {
                    output[outputIndex + 1] = (byte) (bitBuffer >> 2);
                    output[outputIndex] = (byte) (bitBuffer >> 10);
                    outputIndex += 2;
                } else if (carry == 4) {
                    break;
                }

                if (outputIndex == decodedLength) {
                    return output;
                }

                byte[] trimmed = new byte[outputIndex];
                System.arraycopy(output, 0, trimmed, 0, outputIndex);
                return trimmed;
            }

            break;
        }

        // Every invalid entry or bad ending breaks out of the loop to this point.
        e_2.throwIllegalArgument("bad base-64");
        return null;
    }

    /**
     * Accepts a commerce code of 3 to 128 characters that starts with a lowercase ASCII letter or
     * digit and continues with lowercase letters, digits, '.', '_' or '-'. For example "ab" is too
     * short and "A1c" has an uppercase start, so both are rejected, while "a.b" passes. A null
     * code fails at getClass().
     */
    public static final void d(String code) {
        Pattern pattern = Pattern.compile("[a-z0-9][a-z0-9._-]{2,127}");
        pattern.getClass();
        code.getClass();
        if (pattern.matcher(code).matches()) {
            return;
        }
        e_2.throwIllegalArgument("invalid_commerce_code");
    }

    /**
     * Attaches exception as suppressed to throwable. The same object is skipped because
     * Throwable.addSuppressed rejects self-suppression. When the recorded SDK level is below 19,
     * it calls a reflective handle instead and does nothing if that handle is null. Any failure,
     * including null arguments, is rethrown unchanged through rethrow.
     */
    public static void e(Throwable throwable, Throwable exception) {
        Method addSuppressedMethod;

        try {
            throwable.getClass();
            exception.getClass();
            if (throwable != exception) {
                Integer sdkInt = VersionHolder.sdkInt;
                if (sdkInt != null && sdkInt.intValue() < 19) {
                    addSuppressedMethod = SuppressedHolder.addSuppressedMethod;
                    if (addSuppressedMethod != null) {
                        addSuppressedMethod.invoke(throwable, exception);
                    }
                } else {
                    throwable.addSuppressed(exception);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the empty string when the payment SDK instance is disabled; otherwise it returns the
     * string cached by TimedCache under slot 1. It passes a one-day duration, a 200 ms duration
     * and the application context rather than the caller's context.
     */
    public static String f(Context context, AppServices services) {
        if (!SdkInstance.getInstance().enabled) {
            return "";
        }
        ConcurrentHashMap entries = TimedCache.entries;
        Context appContext = context == null ? null : context.getApplicationContext();
        return (String) TimedCache.getOrLoad(
                1,
                1L,
                TimeUnit.DAYS,
                new EmojiDeleteHandler(9),
                new ContextLoader(appContext, 0),
                true,
                200L,
                TimeUnit.MILLISECONDS,
                services,
                true
        );
    }

    /**
     * Deletes a directory tree depth-first, because File.delete() cannot remove a non-empty
     * directory. Failed deletes are ignored. If listFiles() returns null the directory itself is
     * still tried, and a path that is not a directory is left alone.
     */
    public static void g(String path) {
        File directory = new File(path);

        if (directory.exists() && directory.isDirectory()) {
            File[] children = directory.listFiles();

            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        g(child.getAbsolutePath());
                    } else {
                        child.delete();
                    }
                }
            }

            directory.delete();
        }
    }

    /**
     * Encodes bytes as padded Base64 using Base64Tables.encodeTable. The output holds ceil(n / 3)
     * * 4 bytes, so 5 input bytes give 4 + 4 = 8. An empty input returns an empty array.
     */
    public static byte[] h(byte[] input) {
        byte[] encodeTable = Base64Tables.encodeTable;
        int outputLength = input.length / 3 * 4;

        if (input.length % 3 > 0) {
            outputLength += 4;
        }

        byte[] output = new byte[outputLength];
        int inputIndex = 0;
        int outputIndex = 0;
        // Starts below zero, so no line breaks are written.
        int linesUntilBreak = -1;

        while (true) {
            int nextInputIndex = inputIndex + 3;
            if (nextInputIndex <= input.length) {
                int bits = ((input[inputIndex] & 255) << 16)
                        | ((input[inputIndex + 1] & 255) << 8)
                        | (input[inputIndex + 2] & 255);
                output[outputIndex] = encodeTable[(bits >> 18) & 63];
                output[outputIndex + 1] = encodeTable[(bits >> 12) & 63];
                output[outputIndex + 2] = encodeTable[(bits >> 6) & 63];
                output[outputIndex + 3] = encodeTable[bits & 63];
                outputIndex += 4;
                linesUntilBreak--;

                if (linesUntilBreak == 0) {
                    output[outputIndex] = 10;
                    outputIndex++;
                    linesUntilBreak = 19;
                }

                inputIndex = nextInputIndex;
            } else if (inputIndex == input.length - 1) {
                int bits = (input[inputIndex] & 255) << 4;
                output[outputIndex] = encodeTable[(bits >> 6) & 63];
                output[outputIndex + 1] = encodeTable[bits & 63];
                output[outputIndex + 2] = 61;
                output[outputIndex + 3] = 61;
                return output;
            } else if (inputIndex != input.length - 2) {
                return output;
            } else {
                // Two bytes remain: 16 bits shifted left by 2 fill three sextets, followed by one
                // '='.
                int bits = ((input[inputIndex] & 255) << 10)
                        | ((input[inputIndex + 1] & 255) << 2);
                output[outputIndex] = encodeTable[(bits >> 12) & 63];
                output[outputIndex + 1] = encodeTable[(bits >> 6) & 63];
                output[outputIndex + 2] = encodeTable[bits & 63];
                output[outputIndex + 3] = 61;
                return output;
            }
        }
    }

    /**
     * Same TimedCache pattern as f(), but under slot 3 with a ValueLoader given the services, a
     * 3-second duration and false as the last flag. It applies no SDK-enabled check.
     */
    public static String i(Context context, AppServices services) {
        ConcurrentHashMap entries = TimedCache.entries;
        Context appContext = context == null ? null : context.getApplicationContext();
        return (String) TimedCache.getOrLoad(
                3,
                1L,
                TimeUnit.DAYS,
                new EmojiDeleteHandler(10),
                new ValueLoader(appContext, services),
                true,
                3L,
                TimeUnit.SECONDS,
                services,
                false
        );
    }

    /**
     * Base64 text of h(input). Every JVM must support US-ASCII, so the AssertionError marks a case
     * that is not expected to happen.
     */
    public static String j(byte[] input) {
        try {
            return new String(h(input), "US-ASCII");
        } catch (UnsupportedEncodingException exception) {
            throw new AssertionError(exception);
        }
    }

    /**
     * Rejects a window size or step that is zero or negative. Equal values give the shorter
     * message that names only size; otherwise both are named, e.g. size 2 and step -1 give "Both
     * size 2 and step -1 must be greater than zero."
     */
    public static final void k(int size, int step) {
        if (size <= 0 || step <= 0) {
            String message;

            if (size == step) {
                message = SharedSteps.wrapInt(size, "size ", " must be greater than zero.");
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("Both size ");
                builder.append(size);
                builder.append(" and step ");
                builder.append(step);
                builder.append(" must be greater than zero.");
                message = builder.toString();
            }

            e_2.throwIllegalArgument(message);
        }
    }

    /**
     * Compatibility path below API 28 for unhandled-key listeners, which keeps per-view state in
     * an UnhandledKeyTag stored as a view tag. The same event object is processed once per view: a
     * weak reference to the last event is compared by identity. On key up (action 1) the captured
     * target for that key code is removed, so a down/up pair releases it. The method returns true
     * when a captured target reference exists.
     */
    public static boolean l(View view, KeyEvent event) {
        WeakHashMap weakViews = KeyEventUtils.weakViews;
        // From API 28 on this path does nothing and reports the event as not handled.
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }

        ArrayList trackedViews = UnhandledKeyTag.trackedViews;
        UnhandledKeyTag tag = (UnhandledKeyTag) view.getTag(R.id.tag_unhandled_key_event_manager);

        if (tag == null) {
            tag = new UnhandledKeyTag();
            tag.handledViews = null;
            tag.capturedKeys = null;
            tag.lastEvent = null;
            view.setTag(R.id.tag_unhandled_key_event_manager, tag);
        }

        Reference lastEvent = tag.lastEvent;
        // The weak reference lets a finished event be garbage-collected while repeats of the same
        // instance are still caught.
        if (lastEvent != null && lastEvent.get() == event) {
            return false;
        }

        tag.lastEvent = new WeakReference(event);

        if (tag.capturedKeys == null) {
            tag.capturedKeys = new SparseArray();
        }

        WeakReference targetReference;
        int keyCode = event.getKeyCode();
        SparseArray candidates = tag.capturedKeys;

        if (event.getAction() != 1) {
            targetReference = (WeakReference) candidates.get(keyCode);
        } else {
            int index = candidates.indexOfKey(keyCode);
            if (index >= 0) {
                targetReference = (WeakReference) candidates.valueAt(index);
                candidates.removeAt(index);
            } else {
                targetReference = null;
            }
            if (targetReference == null) {
                targetReference = (WeakReference) candidates.get(keyCode);
            }
        }

        if (targetReference != null) {
            View target = (View) targetReference.get();
            if (target != null && target.isAttachedToWindow()) {
                ArrayList handlers = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                if (handlers != null) {
                    int index = handlers.size() - 1;
                    if (index >= 0) {
                        handlers.get(index).getClass();
                        e_2.throwUnhandledKeyListener();
                        return false;
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Dispatches a key event below API 28 in the order Activity and Dialog use themselves,
     * inserting the unhandled-key listener pass after the window declines the event. On API 28 and
     * later, or for other callbacks, it goes straight to the handler; for other callbacks it first
     * tries the given view.
     */
    public static boolean m(KeyEventHandler handler, View view, Window.Callback callback, KeyEvent event) {
        if (handler == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            return handler.dispatchKeyEvent(event);
        }

        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();

            // Feature 8 is Window.FEATURE_ACTION_BAR and key code 82 is KEYCODE_MENU, so only the
            // menu key on a window with an action bar tries the hidden onMenuKeyEvent hook.
            if (window.hasFeature(8)) {
                ActionBar actionBar = activity.getActionBar();
                if (event.getKeyCode() == 82 && actionBar != null) {
                    if (!c) {
                        try {
                            // Looked up on the runtime class of this action bar, once per process;
                            // c is set even when the lookup fails.
                            d = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException ignored) {
                            // The hidden ActionBar hook is optional; keep dispatch best-effort.
                        }
                        c = true;
                    }

                    boolean handledByMenu = false;
                    Method method = d;
                    if (method != null) {
                        try {
                            Object result = method.invoke(actionBar, event);
                            if (result != null) {
                                handledByMenu = ((Boolean) result).booleanValue();
                            }
                        } catch (IllegalAccessException | InvocationTargetException ignored) {
                            // Keep the action bar hook best-effort; normal dispatch below still runs.
                        }
                    }

                    if (handledByMenu) {
                        return true;
                    }
                }
            }

            if (window.superDispatchKeyEvent(event)) {
                return true;
            }

            View decorView = window.getDecorView();
            // When no unhandled-key listener consumes the event, it falls back to
            // KeyEvent.dispatch with the activity as receiver, using the decor view's dispatcher
            // state so long presses are tracked.
            if (!KeyEventUtils.dispatchUnhandledKeyEvent(decorView, event)) {
                KeyEvent.DispatcherState dispatcherState = decorView != null ? decorView.getKeyDispatcherState() : null;
                return event.dispatch(activity, dispatcherState, activity);
            }

            return true;
        }

        if (callback instanceof Dialog) {
            Dialog dialog = (Dialog) callback;

            if (!e) {
                try {
                    // The dialog's private key listener is read reflectively so it can get the
                    // event before the window, as Dialog does itself.
                    Field declaredField = Dialog.class.getDeclaredField("mOnKeyListener");
                    f = declaredField;
                    declaredField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                    // Fall back to normal window dispatch when the hidden field is unavailable.
                }
                e = true;
            }

            DialogInterface.OnKeyListener keyListener = null;
            Field field = f;
            if (field != null) {
                try {
                    keyListener = (DialogInterface.OnKeyListener) field.get(dialog);
                } catch (IllegalAccessException ignored) {
                    // Keep compatibility dispatch best-effort if the hidden listener lookup fails.
                }
            }

            if (keyListener != null && keyListener.onKey(dialog, event.getKeyCode(), event)) {
                return true;
            }

            Window window = dialog.getWindow();
            if (window.superDispatchKeyEvent(event)) {
                return true;
            }

            View decorView = window.getDecorView();
            if (!KeyEventUtils.dispatchUnhandledKeyEvent(decorView, event)) {
                KeyEvent.DispatcherState dispatcherState = decorView != null ? decorView.getKeyDispatcherState() : null;
                return event.dispatch(dialog, dispatcherState, dialog);
            }

            return true;
        }

        if (view != null && KeyEventUtils.dispatchUnhandledKeyEvent(view, event)) {
            return true;
        }

        if (handler.dispatchKeyEvent(event)) {
            return true;
        }

        return false;
    }

    /**
     * EdgeEffect.getDistance exists only from API 31; older effects report 0.
     */
    public static float n(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31.getDistance(edgeEffect);
        }
        return 0.0F;
    }

    /**
     * True only when a preparation job keyed by value, "dream" and eventId is running. A blank id
     * or a value of 0 or less returns false without a lookup, and a null id throws at getClass().
     */
    public static boolean o(long value, String eventId) {
        eventId.getClass();
        if (StringUtils.isBlank(eventId) || value <= 0L) {
            return false;
        }
        AtomicReference currentRun = PreparationExecutionService.currentRun;
        return PreparationHelper.isJobRunning(new PreparationTaskKey(value, "dream", eventId));
    }

    /**
     * Reports whether app tracing is on. While b is null it tries Trace.isEnabled; where that
     * method or class is missing, it falls back to the hidden Trace.isTagEnabled(TRACE_TAG_APP),
     * resolved once into a and b. Reflection failures give false, while an exception thrown by
     * isTagEnabled itself is rethrown: unwrapped if it is a RuntimeException, otherwise wrapped in
     * one.
     */
    public static boolean p() {
        try {
            if (b == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
            // Trace.isEnabled is unavailable here; use the hidden tag check below.
        }

        boolean enabled;
        try {
            if (b == null) {
                a = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                b = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }

            enabled = (Boolean) b.invoke(null, a);
        } catch (Exception exception) {
            if (exception instanceof InvocationTargetException) {
                Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            enabled = false;
        }

        return enabled;
    }

    /**
     * On API 31 and later the pull returns the distance actually consumed; older versions use the
     * fallback and report all of deltaDistance as consumed.
     */
    public static float q(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= 31) {
            return EdgeEffectApi31.onPull(edgeEffect, deltaDistance, displacement);
        }

        EdgeEffectLegacy.onPullFallback(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Parses content text rules into a ComplianceText. Lines are trimmed, and a "# version=" line
     * sets the version, with the last one winning, before being skipped like other comment and
     * blank lines. Every other line must be an id matching CT followed by three digits, a tab and
     * a phrase, and each id may appear only once. The phrase is NFKC-normalized, lowercased with
     * Locale.ROOT and stripped of WHITESPACE matches, e.g. "CT001\tAbc" yields ("CT001", "abc"). A
     * phrase left shorter than 2 characters is rejected.
     */
    public static ComplianceText r(String input) {
        ArrayList entries = new ArrayList();
        Set seenIds = new LinkedHashSet();
        java.util.Iterator iterator = StringsKt.lineSequence(input).iterator();
        String version = "";

        while (iterator.hasNext()) {
            CharSequence line = StringUtils.trim((String) iterator.next());
            String text = line.toString();

            if (StringUtils.startsWith(text, "# version=", false)) {
                version = StringUtils.trim(StringUtils.substringAfter(text, "# version=")).toString();
            }

            if (text.length() == 0 || text.startsWith("#")) {
                continue;
            }

            List parts = StringUtils.split(text, new char[]{'\t'});
            if (parts.size() != 2
                    || !Pattern.compile("CT\\d{3}").matcher((CharSequence) parts.get(0)).matches()
                    || !seenIds.add(parts.get(0))) {
                e_2.throwIllegalArgument("Invalid content text rule identifier or format");
                return null;
            }

            // NFKC folds compatibility forms such as full-width letters into their plain
            // equivalents before lowercasing.
            String normalized = Normalizer.normalize((String) parts.get(1), Normalizer.Form.NFKC);
            normalized = normalized.toLowerCase(Locale.ROOT);

            String phrase = ((Pattern) ComplianceText.WHITESPACE.pattern).matcher(normalized).replaceAll("");

            if (phrase.length() < 2) {
                e_2.throwIllegalArgument("Invalid content text rule phrase");
                return null;
            }

            entries.add(new Pair(parts.get(0), phrase));
        }

        // A version line and at least one rule are both required; the entries are returned wrapped
        // as an unmodifiable list.
        if (StringUtils.isBlank(version) || entries.isEmpty()) {
            e_2.throwIllegalArgument("Content text rules require a version and entries");
            return null;
        }

        return new ComplianceText(version, ListUtils.unmodifiable(entries));
    }

    /**
     * Prepares a rescue download for a claimed playback package. It opens a NetworkSession for the
     * claim owner, creates a unique temp directory, wires an HttpRequestClient to the session,
     * budget and helpers, and passes all of these to mapper as a PlaybackDeadline, returning its
     * result. Whatever happens, the session is closed and stale runs are cleaned up in the temp
     * directory.
     */
    public static Object s(Context context,
                           GenerationPickupClaim claim,
                           long epochMillis,
                           TimeBudget budget,
                           String seedValue,
                           File downloadDir,
                           Mapper mapper) {
        claim.getClass();
        seedValue.getClass();

        NetworkSession interrupts = new NetworkSession(context, "playback_package", claim.ownerId);
        StringBuilder builder = new StringBuilder();
        builder.append("rescue_");
        builder.append(claim.epoch);
        builder.append("_");
        builder.append(System.nanoTime());
        // The name is built as rescue_<epoch>_<nanoTime>, e.g. epoch 7 gives "rescue_7_<nanos>",
        // so repeated rescues for one epoch get separate directories.
        File tempDir = new File(downloadDir, builder.toString());

        try {
            // The budget is checked before any directory or network work starts.
            budget.checkpoint("playback_package_start");
            // mkdirs() returns false when the directory already exists, so only a missing
            // directory is treated as a failure.
            if (!tempDir.mkdirs() && !tempDir.isDirectory()) {
                throw new IllegalStateException("playback_package_temp_unavailable");
            }

            String ownerId = claim.ownerId;
            interrupts.budgetTracker = budget;
            HttpRequestClient client = new HttpRequestClient(seedValue);
            // Wraps the session's openConnection and refreshForRetry methods, named by their JVM
            // descriptors, as work items for the client.
            WorkTask connectionFactory = new WorkTask(1, interrupts, NetworkSession.class, "openConnection", "openConnection(Ljava/lang/String;)Ljava/net/HttpURLConnection;", 7);
            androidx.emoji2.text.t_2 downloadHolder = new androidx.emoji2.text.t_2(context);
            WorkTask retryRefresher = new WorkTask(1, interrupts, NetworkSession.class, "refreshForRetry", "refreshForRetry(J)Lkotlin/jvm/functions/Function1;", 8);
            client.traceId = ownerId;
            client.deadline = budget;
            client.fallbackWork = connectionFactory;
            client.exporter = downloadHolder;
            client.primaryWork = retryRefresher;
            long targetPlaybackMillis = claim.targetPlaybackMillis;

            Object value = mapper.invoke(new PlaybackDeadline(epochMillis, budget, client, tempDir, interrupts, targetPlaybackMillis));
            return value;
        } finally {
            try {
                interrupts.close2();
            } finally {
                new AudioCacheManager(context).cleanupStaleRuns(tempDir);
            }
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check happens at runtime and checked
        // exceptions pass through undeclared; the RuntimeException return type lets callers write
        // throw rethrow(x).
        throw (T) thrown;
    }
}
