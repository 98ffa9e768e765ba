/*
 * Gathers unrelated static helpers: JSON parsing and serializing through the app's codec,
 * network-state codes, null-safe string checks, SHA-1 hex and RC4 byte transforms,
 * gzip-plus-Base64 packing, grouping and parsing of pending purchase records, HTTPS URI checks,
 * pickup time-window planning, a cached fallback WAV file and a coroutine start helper. Most
 * helpers stand alone. isNotBlank and sha1Hex build on isBlank, and checkHostMatches builds on
 * validateHttpsUri. groupOrdersToJson writes the orderId, channel, paymentProvider, stage,
 * createdAt and updatedAt keys that parseOrder reads back and validates. The abstract instance
 * methods are left to subclasses, so the static helpers are the only part usable without an
 * instance.
 */
package app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.Base64;

import app.json.codec.JsonDeserializer;
import app.json.codec.JsonSerializer;

import commerce.CommerceKeywords;
import commerce.OrderStatus;
import commerce.PendingPurchaseRecord;
import commerce.StoredPendingPurchaseRecord;

import androidx.core.content.ContextCompat;

import coroutine.CardLayout;
import coroutine.ChainLink;
import coroutine.CoroutineMarkers;
import coroutine.PartDescriptor;

import crypto.Rc4State;

import app.dream.CacheConfig;
import app.dream.PcmAudio;
import app.dream.ResultPickupPlan;
import app.dream.WavFile;

import functions.Action;
import functions.CoroutineBody;
import functions.Mapper;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import job.ClearedState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.alipay.JSONException;

import app.playback.Failed;
import app.playback.TimedSuccess;

import app.prep.PreparationUtils;

import support.AppUtils;

import app.text.StringUtils;

import tone.ToneSequence;

/**
 * Abstract only because of the input-control hooks below (isInputEnabled, setLoading, setSelected,
 * applyFilters, applyTransformation), which concrete subclasses must implement.
 */
public abstract class CommonUtils {
    public static boolean initialized;
    public static Object sharedState;

    /**
     * Null or empty input returns null without touching the codec. Otherwise the trimmed text is
     * sorted by its first and last characters: "[...]" and "{...}" are first wrapped in
     * org.json.alipay.a_2 or b_2 and that object is deserialized into type. Anything else, such as
     * "42", goes to JsonDeserializer as the trimmed string itself. A whitespace-only string trims
     * to "" and takes that last path.
     */
    public static <T> T parseJson(String jsonString, Type type) throws IllegalAccessException, InstantiationException, JSONException {
        Object o;
        Object o2;
        ArrayList list = JsonDeserializer.deserializers;
        if (jsonString != null && jsonString.length() != 0) {
            String trim = jsonString.trim();
            // Both ends must match, so text such as "[1,2" or "{a}]" falls through to the
            // raw-string path.
            if (trim.startsWith("[") && trim.endsWith("]")) {
                o2 = new org.json.alipay.a_2(trim);
            } else if (trim.startsWith("{") && trim.endsWith("}")) {
                o2 = new org.json.alipay.b_2(trim);
            } else {
                o = JsonDeserializer.deserialize(trim, type);
                return (T) o;
            }
            o = JsonDeserializer.deserialize(o2, type);
            return (T) o;
        }
        return null;
    }

    /**
     * Returns a code string. "0" means a null context, no active network or a type other than
     * mobile or Wi-Fi, and "1" means mobile data. On Wi-Fi the result is "3" only when the SIM is
     * present, CHANGE_NETWORK_STATE is granted and mobile data reports enabled, else "2". Example:
     * Wi-Fi active with no SIM gives "2".
     */
    public static String getNetworkType(Context context) {
        String str;

        // 默认无网络
        str = "0";
        if (null != context) {
            // 获得系统相关的链接管理器(connectivity指连接性)
            ConnectivityManager platform = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 获得活动的链接信息
            NetworkInfo activity = platform.getActiveNetworkInfo();
            // 判断网络信息是否存在
            if (activity != null) {
                int type = activity.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) { // 移动数据
                    str = "1";
                } else if (type == ConnectivityManager.TYPE_WIFI) { //无线
                    // 检查 SIM 卡、权限及移动数据开关
                    try {
                        // 取得 SIM 卡管理器
                        TelephonyManager td = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);

                        // SIM 卡未缺失
                        boolean isSIMCanUse = TelephonyManager.SIM_STATE_ABSENT != td
                                .getSimState() ? true : false;

                        // 验证是否具有相关权限
                        boolean locationPer = ContextCompat.checkSelfPermission(
                                context, Manifest.permission.CHANGE_NETWORK_STATE)
                                == PackageManager.PERMISSION_GRANTED ? true
                                : false;

                        // 利用反射机制调制用于判断移动数据是否打开的方法名（getMobileDataEnabled）
                        Method setDataEnabled;

                        // 取得 ConnectivityManager 对象中的对应方法
                        setDataEnabled = ConnectivityManager.class
                                .getDeclaredMethod("getMobileDataEnabled");

                        // Make the method callable
                        // 确保该方法可执行
                        setDataEnabled.setAccessible(true);

                        // 获得当前网络数据的开关状态
                        boolean isMobileEnabled = (Boolean) setDataEnabled
                                .invoke(platform);

                        // All three must hold; a single false value, such as mobile data switched
                        // off, yields "2".
                        if (isSIMCanUse && locationPer && isMobileEnabled) {
                            str = "3";
                        } else {
                            // 有网但网络阻断
                            str = "2";
                        }
                    } catch (Throwable e) {
                        // A failure in the reflective lookup, the invoke call or the system
                        // services lands here, so an active Wi-Fi connection still reports "2"
                        // rather than "0".
                        AppUtils.logException(e);
                        str = "2";
                    }
                } else {
                    str = "0";
                }
            }
        }

        return str;
    }

    /**
     * The object is first converted by JsonSerializer, then the class of the converted value picks
     * the output. Boxed and primitive values go through org.json.alipay.b_2.d, collections are
     * wrapped in a_2 and maps in b_2, and the wrapper's toString is returned. The checks run in
     * that order, so a value that is both a Collection and a Map is written as a collection. Null
     * input returns null.
     */
    public static String toJsonString(Object obj) throws IllegalAccessException {
        String str = null;
        if (obj == null) {
            ArrayList list = JsonSerializer.serializers;
            return null;
        }
        Object serialize = JsonSerializer.serialize(obj);
        boolean isPrimitiveOrBoxed = PreparationUtils.isBoxedOrPrimitive(serialize.getClass());
        if (isPrimitiveOrBoxed) {
            return org.json.alipay.b_2.d(serialize.toString());
        }
        boolean isCollection = Collection.class.isAssignableFrom(serialize.getClass());
        if (isCollection) {
            return new org.json.alipay.a_2((List) serialize).toString();
        }
        boolean isMap = Map.class.isAssignableFrom(serialize.getClass());
        if (isMap) {
            return new org.json.alipay.b_2((Map) serialize).toString();
        }
        // Reached only when the converted value is neither boxed nor a Collection nor a Map. Its
        // class goes into the message, and null is returned if this call comes back.
        androidx.activity.e_2.throwIllegalArgument("Unsupported Class : ", serialize.getClass());
        return str;
    }

    /**
     * Never returns null: a null map, a missing key and a null value all give "". Example: map
     * {"token":"x"} with key "id" gives "".
     */
    public static String getStringOrEmpty(String edit, Map<String, String> mAuth) {
        String str = "";
        if (mAuth == null) {
            return str;
        }
        String str2 = mAuth.get(edit);
        if (str2 != null) {
            return str2;
        }
        return str;
    }

    /**
     * True for null, "" and strings made only of Character.isWhitespace characters; the loop stops
     * at the first other character. Example: " \t\n" is blank, " a " is not.
     */
    public static boolean isBlank(String text) {
        boolean result = true;
        if (text == null) {
            return result;
        }
        int length = text.length();
        if (length == 0) {
            return result;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                result = false;
                break;
            }
        }
        return result;
    }

    public abstract boolean isInputEnabled();

    /**
     * Two nulls count as equal, but null against "" does not; otherwise String.equals decides.
     */
    public static boolean equalsNullSafe(String actual, String expected) {
        if (actual == null) {
            return expected == null;
        }
        return actual.equals(expected);
    }

    public abstract void setLoading(boolean loading);

    public abstract void setSelected(boolean selected);

    /**
     * Runs RC4 with the fixed key string. A 256-entry identity permutation is shuffled by the key
     * schedule, then each byte of data is XORed with the next keystream byte. The array is changed
     * in place and also returned. The state is rebuilt from the key on every call, so applying the
     * call twice restores the input. Null data fails at data.length, after the key schedule.
     */
    public static byte[] rc4Transform(byte[] data) {
        String el = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";
        Rc4State rc4 = new Rc4State();
        rc4.state = new int[256];
        for (int k = 0; k < 256; k++) {
            ((int[]) rc4.state)[k] = k;
        }
        rc4.x = 0;
        rc4.y = 0;
        // 密钥调度
        int keyIndex = 0;
        int j = 0;
        for (int k = 0; k < 256; k++) {
            try {
                // The key index wraps at 256, so charAt must succeed for every index from 0 to
                // 255. If it throws, the catch drops the state and the method returns null without
                // touching data.
                char keyChar = el.charAt(keyIndex);
                int[] box = (int[]) rc4.state;
                int tmp = box[k];
                // Key schedule step: j advances by the key character code plus the current box
                // entry, modulo 256, and box[k] and box[j] swap.
                j = (keyChar + tmp + j) % 256;
                box[k] = box[j];
                box[j] = tmp;
                keyIndex = (keyIndex + 1) % 256;
            } catch (Exception e) {
                rc4 = null;
                break;
            }
        }
        // 密钥调度失败时 rc4 为 null
        if (rc4 != null) {
            int x = rc4.x;
            int y = rc4.y;
            // Keystream loop: x steps by one, y adds box[x], those two entries swap, and the entry
            // at their sum modulo 256 masks the data byte.
            for (int n = 0; n < data.length; n++) {
                x = (x + 1) % 256;
                int[] box = (int[]) rc4.state;
                int tmp = box[x];
                y = (y + tmp) % 256;
                box[x] = box[y];
                box[y] = tmp;
                // tmp is the old box[x], which after the swap sits at box[y], so this is (box[x] +
                // box[y]) mod 256 taken after the swap.
                int t = (box[x] + tmp) % 256;
                data[n] = (byte) (box[t] ^ data[n]);
            }
            rc4.x = x;
            rc4.y = y;
            return data;
        }
        return null;
    }

    /**
     * True for any string holding at least one non-whitespace character.
     */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public abstract InputFilter[] applyFilters(InputFilter[] original);
    public abstract TransformationMethod applyTransformation(TransformationMethod method);
    /**
     * Blank input, as isBlank defines it, returns null, and so does any exception from the digest
     * or the encoding. Otherwise the UTF-8 bytes are hashed and each of the 20 digest bytes is
     * written as two lowercase hex digits, 40 characters in all.
     */
    public static String sha1Hex(String text) {
        String str = null;
        if (isBlank(text)) {
            return str;
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(text.getBytes("UTF-8"));
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // %02x on a Byte formats a negative value as its unsigned byte, so -1 becomes
                // "ff", not "ffffffff".
                sb.append(String.format("%02x", new Object[]{Byte.valueOf(digest[i])}));
            }
            str = sb.toString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Groups records by tokenFingerprint in first-seen order and writes
     * {"version":1,"accounts":{fingerprint:[record,...]}}, keeping input order inside each group.
     * Example: fingerprints A, B, A give "A" with the first and third records and "B" with the
     * second. Any exception is rethrown unchanged through sneakyThrow.
     */
    public static String groupOrdersToJson(List<StoredPendingPurchaseRecord> orders) {
        try {
            JSONObject putOpt = new JSONObject();
            // A LinkedHashMap keeps keys in insertion order, which fixes the order of accounts in
            // the output.
            LinkedHashMap<String, List<StoredPendingPurchaseRecord>> linkedHashMap = new LinkedHashMap<>();
            Iterator<StoredPendingPurchaseRecord> it = orders.iterator();
            while (it.hasNext()) {
                StoredPendingPurchaseRecord storedPendingPurchaseRecord = it.next();
                String str = storedPendingPurchaseRecord.tokenFingerprint;
                List<StoredPendingPurchaseRecord> list = linkedHashMap.get(str);
                if (list == null) {
                    list = new ArrayList<>();
                    linkedHashMap.put(str, list);
                }
                list.add(storedPendingPurchaseRecord);
            }
            for (Map.Entry<String, List<StoredPendingPurchaseRecord>> entry : linkedHashMap.entrySet()) {
                String key = entry.getKey();
                JSONArray jSONArray = new JSONArray();
                for (StoredPendingPurchaseRecord storedPendingPurchaseRecord2 : entry.getValue()) {
                    PendingPurchaseRecord pendingPurchaseRecord = storedPendingPurchaseRecord2.record;
                    // stage goes out as its OrderStatus value string, the same form parseOrder
                    // matches against.
                    jSONArray.put(new JSONObject().put("orderId", pendingPurchaseRecord.orderId).put("channel", pendingPurchaseRecord.channel).put("paymentProvider", pendingPurchaseRecord.paymentProvider).put("stage", pendingPurchaseRecord.stage.value).put("createdAt", pendingPurchaseRecord.createdAtMillis).put("updatedAt", pendingPurchaseRecord.updatedAtMillis));
                }
                putOpt.put(key, jSONArray);
            }
            String jSONObject = new JSONObject().put("version", 1).put("accounts", putOpt).toString();
            return jSONObject;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns playback/dream_fallback.wav under the cache directory. The file is reused when it
     * reads back as mono at 24000 Hz with a duration from 11500 up to 12500 ms. Otherwise, or when
     * reading it fails, the file is written again.
     */
    public static File getDreamFallbackFile(Context context) {
        File fFile = new File(context.getCacheDir(), "playback/dream_fallback.wav");
        // 已有缓存为单声道 24kHz、时长约 12 秒时直接复用
        if (fFile.isFile()) {
            try {
                PcmAudio audio = WavFile.readWav(fFile, new CacheConfig(3));
                int sampleRate = audio.sampleRate;
                if (audio.channels == 1 && sampleRate == 24000) {
                    // The 1000L makes the product long before the division and the cast. Example:
                    // 288000 frames at 24000 Hz give 12000 ms, inside the reuse window.
                    int durationMs = (int) (audio.frameCount() * 1000L / sampleRate);
                    if (11500 <= durationMs && durationMs < 12501) {
                        return fFile;
                    }
                }
            } catch (Exception e) {
                // 验证失败时文件无效，继续走重建逻辑
            }
        }
        double[] noteOffsets = {0.4, 3.2, 6.2, 9.0};
        // The 24000 and 1 match the rate and channel count the reuse check expects. 288000 is
        // twelve seconds' worth at 24000 per second, which lies inside the reuse window. The four
        // offsets pair with the four entries of the second array.
        WavFile.writeWav(fFile, 24000, 1, 288000, null, new ToneSequence(noteOffsets, 1, new double[]{329.63, 392.0, 329.63, 261.63}), 48);
        return fFile;
    }

    /**
     * Returns success at once, acquiring nothing, when isCancelled already reports true. Otherwise
     * it acquires, runs body and passes the result to check. A false check makes the result the
     * return value. A true check returns success if isCancelled now reports true, or onAbort if
     * not. If body or check throws, release still runs and the original throwable is rethrown.
     */
    public static Object executeWithFinally(Action isCancelled, Action acquire, Action body, Mapper check, TimedSuccess success, Failed onAbort, Mapper release) {
        // onAbort is the default outcome, kept when check passes and the second cancellation test
        // is false.
        Object outcome = onAbort;
        if (!(Boolean) isCancelled.invoke()) {
            Object acquired = acquire.invoke();
            try {
                Object result = body.invoke();
                if ((Boolean) check.invoke(result)) {
                    if ((Boolean) isCancelled.invoke()) {
                        return success;
                    }
                } else {
                    outcome = result;
                }
            } catch (Throwable e) {
                // 释放资源，确保资源被正确清理
                try {
                    release.invoke(acquired);
                } catch (Throwable e1) {
                    // A release failure that differs from the original is passed with it to
                    // androidx.activity.d0_2.e; the original is rethrown either way.
                    if (e1 != e) {
                        androidx.activity.d0_2.e(e, e1);
                    }
                }
                throw e;
            }
            release.invoke(acquired);
            return outcome;
        }
        return success; // 如果初始检查取消，直接返回成功状态
    }

    /**
     * Before encoding, the bytes are four little-endian bytes holding input.length(), which counts
     * UTF-16 chars rather than UTF-8 bytes, then the gzip stream of the UTF-8 bytes. Example:
     * "abc" starts with 03 00 00 00. Any exception, null input included, yields "".
     */
    public static String gzipBase64(String input) {
        String str = "";
        try {
            // 创建一个4字节的缓冲区用于存储输入字符串的长度
            byte[] byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(input.length()).array();

            // 使用ByteArrayOutputStream进行字节输出操作
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(input.length());

            // 使用GZIPOutputStream进行GZIP压缩
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(input.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer, so it must come before toByteArray;
            // reading earlier would give an incomplete stream.
            gzipOutputStream.close();
            byteArrayOutputStream.close();

            // 将长度前缀和压缩后的字节组合成一个新的字节数组
            byte[] combinedArray = new byte[byteArrayOutputStream.toByteArray().length + 4];
            // The prefix goes at offset 0 and the compressed bytes from offset 4. The result is
            // encoded with Android Base64 flag 8, URL_SAFE, which uses - and _ in place of + and /
            // but keeps padding and line wrapping.
            System.arraycopy(byteBuffer, 0, combinedArray, 0, 4);
            System.arraycopy(byteArrayOutputStream.toByteArray(), 0, combinedArray, 4, byteArrayOutputStream.toByteArray().length);

            // 将组合的字节数组进行Base64编码
            return Base64.encodeToString(combinedArray, 8);
        } catch (Exception e) {
        }

        return str;
    }

    /**
     * Looks up android.text.EmojiConsistency.getEmojiConsistencySet by reflection. An empty set
     * comes back when the class or method is absent, the call throws, it returns null, or any
     * element is not an int[]. Otherwise the platform's own set is returned, not a copy.
     */
    public static Set<int[]> getEmojiConsistencySet() {
        try {
            Class<?> consistencyClass = Class.forName("android.text.EmojiConsistency");
            Method getSetMethod = consistencyClass.getMethod("getEmojiConsistencySet", new Class[0]);
            Object objInvoke = getSetMethod.invoke(null, new Object[0]);
            if (objInvoke == null) {
                return Collections.emptySet();
            }
            Set set = (Set) objInvoke;
            // 所有元素都必须是 int[]，否则视为不可用
            for (Object obj : set) {
                if (!(obj instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable unused) {
            return Collections.emptySet();
        }
    }

    /**
     * Maps each single-bit value from 1 to 256 to its bit position, 0 to 8. Example: 32 gives 5
     * and 256 gives 8. Any other value, such as 0, 3 or 512, goes to the error call with the type
     * in the message, and 0 is returned if that call comes back.
     */
    public static int typeToIndex(int type) {
        if (type != 1) {
            if (type != 2) {
                if (type != 4) {
                    if (type != 8) {
                        if (type != 16) {
                            if (type != 32) {
                                if (type != 64) {
                                    if (type != 128) {
                                        if (type != 256) {
                                            androidx.activity.e_2.throwIllegalArgument(androidx.activity.SharedSteps.prefixInt(type, "type needs to be >= FIRST and <= LAST, type="));
                                            return 0;
                                        }
                                        return 8;
                                    }
                                    return 7;
                                }
                                return 6;
                            }
                            return 5;
                        }
                        return 4;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Rebuilds a PendingPurchaseRecord from the shape groupOrdersToJson writes, returning null for
     * null input or any failed check. channel and paymentProvider are lowercased with Locale.ROOT,
     * so the result does not depend on the device language. paymentProvider is also trimmed and
     * defaults to "platform" when absent.
     */
    public static PendingPurchaseRecord parseOrder(JSONObject json) {
        if (json == null) {
            return null;
        }
        String strY = androidx.activity.SharedSteps.optString(json, "orderId", "");
        String strY2 = androidx.activity.SharedSteps.optString(json, "channel", "");
        Locale locale = Locale.ROOT;
        String lowerCase = strY2.toLowerCase(locale);
        String lowerCase2 = StringUtils.trim(json.optString("paymentProvider", "platform")).toString().toLowerCase(locale);
        Object next = null;
        String stage = json.optString("stage", "");
        Iterator it = OrderStatus.getEntries().iterator();
        while (it.hasNext()) {
            Object next2 = it.next();
            // stage is trimmed and lowercased before an exact match against each OrderStatus
            // value, so "  X " matches a value "x"; no match returns null.
            if (((OrderStatus) next2).value.equals(StringUtils.trim(stage).toString().toLowerCase(Locale.ROOT))) {
                next = next2;
                break;
            }
        }
        OrderStatus orderStatus = (OrderStatus) next;
        if (orderStatus == null) {
            return null;
        }
        long jOptLong = json.optLong("createdAt", 0L);
        long jOptLong2 = json.optLong("updatedAt", 0L);
        // Rejects a blank or longer-than-160 orderId, a channel or provider outside the
        // CommerceKeywords sets, a missing or non-positive createdAt, and an updatedAt before
        // createdAt. Example: createdAt 1000 with updatedAt 900 returns null, while equal times
        // pass. orderId itself is kept untrimmed and in its original case.
        if (StringUtils.isBlank(strY) || strY.length() > 160 || !CommerceKeywords.delimiters.contains(lowerCase) || !CommerceKeywords.paymentProviders.contains(lowerCase2) || jOptLong <= 0 || jOptLong2 < jOptLong) {
            return null;
        }
        return new PendingPurchaseRecord(strY, lowerCase, lowerCase2, orderStatus, jOptLong, jOptLong2);
    }

    public static URI validateHttpsUri(String uri, String error) {
        URI uri2;
        try {
            uri2 = new URI(uri);
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid ".concat(error), e);
        }
        if (!StringUtils.equals(uri2.getScheme(), "https", true)) {
            androidx.activity.e_2.throwIllegalArgument(error.concat(" must be https"));
            return null;
        }
        String host = uri2.getHost();
        if (host == null || StringUtils.isBlank(host)) {
            androidx.activity.e_2.throwIllegalArgument(error.concat(" missing host"));
            return null;
        }
        return uri2;
    }

    /**
     * Runs the https and host checks of validateHttpsUri on fetchUrl, then requires its host to
     * equal the manifest's host; on a mismatch the message names sourceErrorField.
     */
    public static void checkHostMatches(String fetchUrl, String sourceErrorField, URI manifest) {
        URI uriValidateHttpsUri = validateHttpsUri(fetchUrl, sourceErrorField);
        if (StringUtils.equals(uriValidateHttpsUri.getHost(), manifest.getHost(), true)) {
            return;
        }
        androidx.activity.e_2.throwIllegalArgument(sourceErrorField.concat(" must use manifest host"));
    }

    /**
     * If end is not after targetTime, start and end pass through with no later times, false and
     * 60. Otherwise the times below are derived from targetTime, start and end with the fixed
     * offsets 300000, 120000, 2000 and 480000.
     */
    public static ResultPickupPlan buildTimeWindow(long targetTime, long start, long end) {
        // 如果结束时间小于等于目标时间
        if (end <= targetTime) {
            return new ResultPickupPlan(start, end, null, null, false, 60);
        }

        // 确定最早尝试时间
        Long earliestHintTime = start;
        if (start <= 0) {
            earliestHintTime = null;
        }
        // Example: start 0 with targetTime 1000 gives attemptTime 1000, while start 5000 gives
        // 5000.
        long attemptTime = earliestHintTime != null ? earliestHintTime : targetTime;

        // 确定最终尝试时间
        Long finalTime = end - 300000;
        // Example with targetTime 0: end 600000 keeps finalTime 300000, while end 200000 gives
        // -100000, which is not past 2000 and is dropped.
        if (finalTime <= targetTime + 2000) {
            finalTime = null;
        }

        // 确定最终兜底时间（仅在没有最终尝试时间时）
        Long rescueTime = null;
        // Considered only when finalTime was dropped, with the same 2000 margin. Example:
        // targetTime 0 and end 200000 give 80000.
        if (finalTime == null && end - 120000 > targetTime + 2000) {
            rescueTime = end - 120000;
        }

        // The flag is true when attemptTime to end spans less than 480000: 200000 from 0 sets it,
        // 600000 from 0 does not. This path passes 4 where the early return passes 60.
        return new ResultPickupPlan(attemptTime, end, finalTime, rescueTime, end - attemptTime < 480000, 4);
    }

    /**
     * Calls block with receiver and coroutine, then turns the outcome into a value or
     * COROUTINE_SUSPENDED. A suspended block, or a tryComplete that returns
     * completingWaitingChildren, gives COROUTINE_SUSPENDED. A ChainLink state rethrows its cause,
     * and a PartDescriptor with a non-null state gives that inner state. Any other state is
     * returned as it is.
     */
    public static final Object runCoroutineBlock(ClearedState coroutine, ClearedState receiver, CoroutineBody block) throws Throwable {
        // 执行协程体调用结果
        Object obj;

        // Catching Throwable here means errors from the block are not thrown directly. They are
        // wrapped in ChainLink and passed through tryComplete like any result, and only a
        // ChainLink state coming back is rethrown.
        try {
            // 执行协程体调用
            obj = block.invoke(receiver, coroutine);
        } catch (Throwable th) {
            // 构造流程控制异常
            obj = new ChainLink(th, false);
        }

        // 返回结果
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;

        // 未挂起
        if (obj != result) {
            // 尝试完成协程并取得其状态
            Object state = coroutine.tryComplete(obj);

            // 协程已完成
            if (state != CoroutineMarkers.completingWaitingChildren) {
                // 判断调用结果是否为流程控制异常
                if (state instanceof ChainLink) {
                    // 抛出异常信息
                    throw ((ChainLink) state).cause;
                }

                // Only a PartDescriptor with a non-null state is unwrapped; one whose state is
                // null is returned itself at the end.
                PartDescriptor box;
                if (state instanceof PartDescriptor) {
                    box = (PartDescriptor) state;
                } else {
                    box = null;
                }

                // 取出包装的内部状态
                if (box != null) {
                    CardLayout inner = box.state;
                    if (inner != null) {
                        return inner;
                    }
                }

                // 使用调用结果
                result = state;
            }
        }

        // 返回调用结果
        return result;
    }

    /**
     * Matching is exact and case-sensitive: "weather" gives "天气", while "Weather" or any unknown
     * key is returned unchanged. A null category throws NullPointerException, because a switch on
     * a String dereferences it.
     */
    public static String getCategoryLabel(String category) {
        switch (category) {
            case "health":
                return "健康生活";
            case "traffic":
                return "交通出行";
            case "schedule":
                return "日程";
            case "news":
                return "轻信息";
            case "todo":
                return "待办提醒";
            case "commute":
                return "出门通勤";
            case "weather":
                return "天气";
            case "tech_ai":
                return "科技 / AI";
            default:
                return category;
        }
    }

    // 绕过受检异常声明，原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts checked
        // throwables, and the erased cast never fails at runtime. The method never returns; its
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
