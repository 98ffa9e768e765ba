/*
 * Static helpers for morning audio preparation, playback handoff, theme motion easing, binary
 * metadata lookup and subscription display. The only shared static state is `lock`, which
 * serializes loadExecutionProtector. The foreground preparation flags live in one preferences
 * file: isPreparationDesired reads them, markPreparationDone clears "desired", and
 * clearObserverState deletes all three keys, each named through prefKey. resolveMotionEasing
 * resolves a theme attribute and hands string values to isWrappedIn, parseControlPoint or
 * parsePathData, which in turn uses copyOf. saveTradeToken depends on extractTradeToken to pull
 * the token out of a semicolon-separated result string before storing it.
 */
package app.prep;

import kotlin.jvm.internal.Intrinsics;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

import androidx.activity.SharedSteps;
import androidx.activity.d0_2;
import androidx.activity.e_2;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.dream.SystemDownloadRounds;
import app.dream.WavFile;
import support.AppUtils;
import app.dream3.CloseUtils;
import app.dream3.DreamUtils;
import app.morning.MorningHub;
import app.playback.AlarmScheduler;
import app.playback.AutoPlayReadiness;
import app.playback.ExecutionProtector;
import app.playback.LocalAudioExecution;
import app.playback.LocalAudioHandoff;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;
import app.playback.PreparationTaskKey;
import app.view.PlayerViewHolder;



import cn.alravio.chenhua.MorningPreparationService;
import cn.alravio.chenhua.PreparationExecutionService;

import commerce.CommerceAccountSnapshot;
import commerce.CommercePlusPresentation;
import commerce.CommercePlusState;
import commerce.SubscriptionStatus;



import functions.Action;
import functions.Mapper;

import graphics.DefaultProvider;


import services.AppServices;

import app.text.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

/**
 * Apart from the static helpers, subclasses must supply the enabled and silent switches declared
 * at the end.
 */
public abstract class PreparationUtils {
   /**
    * Unwraps a generic type down to its Class, so List<String> as a ParameterizedType yields
    * List.class by recursing on getRawType.
    */
   public static Class getRawClass(Type type) {
      if (type instanceof Class) {
         return (Class) type;
      } else if (type instanceof ParameterizedType) {
         ParameterizedType parameterized = (ParameterizedType) type;
         return getRawClass(parameterized.getRawType());
      } else {
         e_2.throwIllegalArgument("TODO");
         return null;
      }
   }

   /**
    * Reads an Android system property by reflection, with "" as the default for missing keys; any
    * reflection or invocation failure also yields "".
    */
   public static String getSystemProperty(String key) {
      try {
         Class systemProperties = Class.forName("android.os.SystemProperties");
         // The target method is static, so the receiver passed to invoke is ignored.
         return (String) systemProperties.getMethod("get", new Class[]{String.class, String.class}).invoke(systemProperties, key, "");
      }
      catch (Exception e) {
         return "";
      }
   }

   /**
    * Returns null when the file is missing; otherwise returns every line joined with no
    * separators, so "a\nb" comes back as "ab".
    */
   public static String readFile(String dir, String name) {
      StringBuilder builder = new StringBuilder();
      BufferedReader reader = null;
      try {
         File file = new File(dir, name);
         if (!file.exists()) {
            return null;
         }
         // Decodes explicitly as UTF-8 rather than the platform default.
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
         String line;
         while ((line = reader.readLine()) != null) {
            builder.append(line);
         }
      } catch (IOException e) {
         // on a read error the lines read so far are returned
      } finally {
         // Close failures are swallowed so that the text already read is still returned.
         if (reader != null) {
            try {
               reader.close();
            } catch (Throwable ignored) {
            }
         }
      }

      return builder.toString();
   }

   /**
    * Returns null for a null context or an empty resolver value; otherwise returns a protector
    * stamped with the device UUID and the current time.
    */
   public static ExecutionProtector loadExecutionProtector(Context context) {
      if (context != null) {
         // Held across creating the resolver, reading it and building the protector, so concurrent
         // callers run one after another.
         synchronized (lock) {
            // Double-checked creation: the inner check under instanceLock stops a second thread
            // from building and initializing another resolver.
            if (ColorResolver.instance == null) {
               synchronized (ColorResolver.instanceLock) {
                  if (ColorResolver.instance == null) {
                     ColorResolver.instance = new ColorResolver(context);
                     ColorResolver.instance.init();
                  }
               }
            }

            ColorResolver resolver = ColorResolver.instance;
            String value;
            // Locks the resolver so that the cached value and the lazy load() are not raced.
            synchronized (resolver) {
               value = resolver.value;
               if (value == null) {
                  value = resolver.load();
               }
            }

            if (!TextUtils.isEmpty(value)) {
               // Only one trailing newline is removed, so "abc\n\n" becomes "abc\n".
               String trimmed = value.endsWith("\n") ? value.substring(0, value.length() - 1) : value;

               ExecutionProtector protector = new ExecutionProtector();
               protector.validator = "";
               protector.lock = "";
               protector.releaser = "";
               protector.cached = "";
               protector.sequence = 0L;
               long now = System.currentTimeMillis();
               // The same UUID fills both validator and releaser, and lock stays "".
               protector.validator = protector.releaser = AppUtils.getDeviceUuid();
               protector.sequence = now;
               protector.lock = "";
               protector.cached = trimmed;
               computeChecksum(protector);
               return protector;
            }
         }
      }

      return null;
   }

   // The checksum is computed but its value is not kept.
   public static void computeChecksum(ExecutionProtector protector) {
      // The payload concatenates the fields in a fixed order, cached, releaser, sequence, lock,
      // validator, so a null field appears as "null".
      String payload = (String) protector.cached + (String) protector.releaser + protector.sequence + (String) protector.lock + (String) protector.validator;
      if (!TextUtils.isEmpty(payload)) {
         Adler32 adler = new Adler32();
         adler.reset();
         // getBytes() here uses the platform default charset.
         adler.update(payload.getBytes());
         adler.getValue();
      }
   }

   /**
    * Every Throwable is caught and logged, so callers never see a failure from parsing or storage.
    */
   public static void saveTradeToken(AppServices services, Context context, String result) {
      try {
         String token = extractTradeToken(result);
         // The log records only whether a token was found and masks the value itself.
         AppUtils.trace("mspl", "trade token: " + (TextUtils.isEmpty(token) ? "none" : "***"));
         if (!TextUtils.isEmpty(token)) {
            DreamUtils.writeEncryptedPref(context, "pref_trade_token", token, services);
         }

      } catch (Throwable e) {
         AppUtils.logBizError(services, "biz", "SaveTradeTokenError", e);
         AppUtils.logException(e);
      }
   }

   /**
    * Treats primitives, including void.class, as simple, along with String, the eight wrapper
    * classes and Void.
    */
   public static boolean isBoxedOrPrimitive(Class type) {
      if (type.isPrimitive()) {
         return true;
      } else if (type.equals(String.class)) {
         return true;
      } else if (type.equals(Integer.class)) {
         return true;
      } else if (type.equals(Long.class)) {
         return true;
      } else if (type.equals(Double.class)) {
         return true;
      } else if (type.equals(Float.class)) {
         return true;
      } else if (type.equals(Boolean.class)) {
         return true;
      } else if (type.equals(Short.class)) {
         return true;
      } else if (type.equals(Character.class)) {
         return true;
      } else if (type.equals(Byte.class)) {
         return true;
      } else {
         return type.equals(Void.class);
      }
   }

   /**
    * Scans ';'-separated parts shaped like result={...} and takes the '&'-separated trade_token
    * field inside them. For example, "status=1;result={a=1&trade_token=\"xyz\"}" yields xyz.
    */
   public static String extractTradeToken(String result) {
      if (TextUtils.isEmpty(result)) {
         return null;
      }
      String token = null;
      String[] parts = result.split(";");

      // The outer loop does not stop at a match, so a later result={...} part overrides an earlier
      // one.
      for (int i = 0; i < parts.length; ++i) {
         if (parts[i].startsWith("result={") && parts[i].endsWith("}")) {
            String part = parts[i];
            // Index 8 is the length of "result={", and the final '}' is cut off.
            String[] fields = part.substring(8, part.length() - 1).split("&");

            for (int j = 0; j < fields.length; ++j) {
               // The quoted form is tested first. Index 13 skips trade_token=" and the closing
               // quote is dropped.
               if (fields[j].startsWith("trade_token=\"") && fields[j].endsWith("\"")) {
                  String field = fields[j];
                  token = field.substring(13, field.length() - 1);
                  break;
               }

               // An unquoted value such as trade_token=abc is taken from index 12 to the end. A
               // value with only an opening quote also lands here and keeps that quote.
               if (fields[j].startsWith("trade_token=")) {
                  token = fields[j].substring(12);
                  break;
               }
            }
         }
      }

      return token;
   }

   /**
    * Clears the desired flag only when both the stored owner and the stored target match the
    * caller, so a stale caller cannot cancel a newer request.
    */
   public static void markPreparationDone(long target, Context context, String key, String owner) {
      SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("foreground_preparation_observer", 0);
      String storedOwner = preferences.getString(prefKey(key, "owner"), "");
      // A missing owner reads as "" and a missing target as 0, so a first-time key matches only
      // owner "" with target 0.
      if ((storedOwner != null ? storedOwner : "").equals(owner) && preferences.getLong(prefKey(key, "target"), 0L) == target) {
         // commit() writes synchronously, so the flag has been cleared before this method returns.
         preferences.edit().putBoolean(prefKey(key, "desired"), false).commit();
      }
   }

   public static void clearObserverState(Context context, String key) {
      // Removes all three observer keys. apply() persists asynchronously, though the in-memory
      // preferences change at once.
      context.getApplicationContext().getSharedPreferences("foreground_preparation_observer", 0).edit().remove(prefKey(key, "desired")).remove(prefKey(key, "owner")).remove(prefKey(key, "target")).apply();
   }

   // The release mapper only runs when the block or the follow-up fails.
   public static Object runWithRollback(Action factory, Mapper block, Mapper release) {
      // The resource is created before the try block, so a failing factory has nothing to release.
      Object resource = factory.invoke();

      try {
         Object result = block.invoke(resource);
         // On success, when a local audio execution is registered, a sync is scheduled for its
         // context. A receiving execution is then finished with the "ready_committed" reason.
         LocalAudioExecution execution = (LocalAudioExecution) LocalAudioHandoff.currentExecution.get();
         if (execution != null) {
            Object downloadLock = SystemDownloadRounds.lock;
            WavFile.scheduleSync(execution.context);
            if (execution.receiving) {
               execution.finishIfOwned("ready_committed");
            }
         }
         return result;
      } catch (Throwable e) {
         // A failure inside release is handed to d0_2.e together with the original error. The
         // original error is then rethrown.
         try {
            release.invoke(resource);
         } catch (Throwable releaseError) {
            if (releaseError != e) {
               d0_2.e(e, releaseError);
            }
         }
         throw e;
      }
   }

   /**
    * Truncates or zero-pads to the requested size. For source {1,2,3} and size 5 the result is
    * {1,2,3,0,0}, and for size 2 it is {1,2}.
    */
   public static float[] copyOf(float[] source, int size) {
      if (size >= 0) {
         int length = source.length;
         if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
         }
         float[] copy = new float[size];
         System.arraycopy(source, 0, copy, 0, Math.min(size, length));
         return copy;
      } else {
         e_2.throwIllegalArgument();
         return null;
      }
   }

   /**
    * Reading a non-constant static field makes the JVM initialize MorningPreparationService if
    * that has not happened yet.
    */
   public static void initMorningService() {
      Object service = MorningPreparationService.sLock;
   }

   /**
    * A blank owner or a non-positive target returns false without a lookup. Otherwise the result
    * is whether a job keyed by (target, "morning", owner) is running.
    */
   public static boolean isMorningTaskActive(long target, String owner) {
      if (!StringUtils.isBlank(owner) && target > 0L) {
         AtomicReference current = PreparationExecutionService.activeExecution;
         if (PreparationHelper.isJobRunning(new PreparationTaskKey(target, "morning", owner))) {
            return true;
         }
      }

      return false;
   }

   /**
    * True only when the desired flag is set and the stored owner and target both match, which is
    * the same test markPreparationDone uses before clearing the flag.
    */
   public static boolean isPreparationDesired(long target, Context context, String key, String owner) {
      SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("foreground_preparation_observer", 0);
      if (preferences.getBoolean(prefKey(key, "desired"), false)) {
         String storedOwner = preferences.getString(prefKey(key, "owner"), "");
         if ((storedOwner != null ? storedOwner : "").equals(owner) && preferences.getLong(prefKey(key, "target"), 0L) == target) {
            return true;
         }
      }

      return false;
   }

   /**
    * The name must be followed directly by "(", so "cubic-bezier(0,0,1,1)" matches "cubic-bezier"
    * while "cubic-bezier (0,0,1,1)" does not.
    */
   public static boolean isWrappedIn(String value, String name) {
      return value.startsWith(name.concat("(")) && value.endsWith(")");
   }

   /**
    * Builds per-key preference names; for example, key "morning" with suffix "owner" gives
    * "morning_owner".
    */
   public static String prefKey(String key, String suffix) {
      return key + "_" + suffix;
   }

   public static Object getParcelableCompat(Bundle bundle, String str) {
      // API 34 and later use the typed getParcelable overload. Older releases use the untyped call
      // followed by an instance check.
      if (Build.VERSION.SDK_INT >= 34) {
         return bundle.getParcelable(str, Parcelable.class);
      } else {
         Parcelable parcelable = bundle.getParcelable(str);
         return Parcelable.class.isInstance(parcelable) ? parcelable : null;
      }
   }

   /**
    * Walks a big-endian table directory to find one table by tag. Inside that table it finds an
    * entry with either of two tags and returns a little-endian view positioned on that entry's
    * data.
    */
   public static PlayerViewHolder readMetadata(MappedByteBuffer mapped) {
      try {
         // The duplicate has its own position and byte order, so the caller's buffer is not moved.
         ByteBuffer buffer = mapped.duplicate();
         buffer.order(ByteOrder.BIG_ENDIAN);
         buffer.position(buffer.position() + 4);
         // The count is read as unsigned 16 bits, and more than 100 tables is rejected.
         int tableCount = buffer.getShort() & '\uffff';
         if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
         }
         buffer.position(buffer.position() + 6);

         long metaOffset = -1L;
         // Each directory record is 16 bytes: a tag, 4 skipped bytes, a 32-bit offset read as
         // unsigned, and 4 more skipped bytes.
         for (int table = 0; table < tableCount; ++table) {
            int tag = buffer.getInt();
            buffer.position(buffer.position() + 4);
            long offset = (long) buffer.getInt() & 4294967295L;
            buffer.position(buffer.position() + 4);
            if (1835365473 == tag) {
               metaOffset = offset;
               break;
            }
         }

         if (metaOffset != -1L) {
            // Adding this difference to the current position places the buffer at the absolute
            // table offset.
            int skip = (int) (metaOffset - (long) buffer.position());
            buffer.position(buffer.position() + skip);
            buffer.position(buffer.position() + 12);
            long entryCount = (long) buffer.getInt() & 4294967295L;

            // Each entry is 12 bytes: a tag, an unsigned offset relative to the table start, and
            // one ignored int.
            for (int entry = 0; (long) entry < entryCount; ++entry) {
               int tag = buffer.getInt();
               long dataOffset = (long) buffer.getInt() & 4294967295L;
               buffer.getInt();
               if (1164798569 == tag || 1701669481 == tag) {
                  buffer.position((int) (dataOffset + metaOffset));
                  PlayerViewHolder holder = new PlayerViewHolder();
                  buffer.order(ByteOrder.LITTLE_ENDIAN);
                  // The int at the data start is a forward offset from that position; for example,
                  // data at 200 holding 8 gives start 208.
                  int start = buffer.getInt(buffer.position()) + buffer.position();
                  holder.buffer = buffer;
                  holder.start = start;
                  // The int stored at start is subtracted from start to find the position of the
                  // short that becomes holder.value.
                  holder.offset = start - buffer.getInt(start);
                  holder.value = ((ByteBuffer) holder.buffer).getShort(holder.offset);
                  return holder;
               }
            }
         }

         throw new IOException("Cannot read metadata.");
      } catch (Throwable thrown) {
         // Both the IOException above and buffer underflow errors are rethrown unchanged through
         // sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Parses one bezier coordinate and accepts only the range 0 to 1 inclusive. A non-numeric
    * string fails with NumberFormatException from parseFloat.
    */
   public static float parseControlPoint(String[] values, int index) {
      float value = Float.parseFloat(values[index]);
      if (value < 0.0F || value > 1.0F) {
         StringBuilder message = new StringBuilder();
         message.append("Motion easing control point value must be between 0 and 1; instead got: ");
         message.append(value);
         throw new IllegalArgumentException(message.toString());
      } else {
         return value;
      }
   }

   /**
    * Gathers eight readiness checks for automatic morning playback into one AutoPlayReadiness:
    * cloud session, exact alarms, battery optimization, notifications, OEM guide, schedule,
    * validity and a missed preparation window.
    */
   public static AutoPlayReadiness parseJson(Activity activity) {
      Context context = activity.getApplicationContext();
      MorningHub sessionHub = new MorningHub(Objects.requireNonNull(context), 15);
      MorningHub configHub = new MorningHub(context, 17);
      MorningPrepConfig config = configHub.loadMorningConfig();
      SharedPreferences guidePreferences = context.getSharedPreferences("chenhua_oem_guide", 0);
      boolean sessionValid = sessionHub.loadCloudSession(false).isReady();
      Object alarmService = context.getSystemService("alarm");
      AlarmManager alarmManager = (AlarmManager) alarmService;
      int sdk = Build.VERSION.SDK_INT;
      boolean canScheduleExact;
      // Before API 31 exact alarms need no grant, so the check counts as passed.
      if (sdk >= 31) {
         canScheduleExact = alarmManager.canScheduleExactAlarms();
      } else {
         canScheduleExact = true;
      }

      Object powerService = context.getSystemService("power");
      boolean ignoringBatteryOptimizations = ((PowerManager) powerService).isIgnoringBatteryOptimizations(context.getPackageName());
      boolean notificationsAllowed;
      // Before API 33 notifications need no runtime permission. From API 33 on, only a
      // checkPermission result of 0 counts as allowed.
      if (sdk < 33 || CloseUtils.checkPermission(context, "android.permission.POST_NOTIFICATIONS") == 0) {
         notificationsAllowed = true;
      } else {
         notificationsAllowed = false;
      }

      boolean oemGuided = guidePreferences.getBoolean("oem_guided", false);
      long now = System.currentTimeMillis();
      int hour = config.playbackHour;
      int minute = config.playbackMinute;
      long calendarNow = System.currentTimeMillis();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(calendarNow);
      // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. This sets
      // today's playback time exactly on the minute.
      calendar.set(11, hour);
      calendar.set(12, minute);
      calendar.set(13, 0);
      calendar.set(14, 0);
      // A time that is not after now moves to tomorrow through field 5 (DATE). For example, with
      // playback at 07:00 and now 07:10, the next trigger is 07:00 tomorrow.
      if (calendar.getTimeInMillis() <= calendarNow) {
         calendar.add(5, 1);
      }

      long nextTrigger = calendar.getTimeInMillis();
      boolean stillValid = MorningHub.isStillValid(configHub.loadTalkState(), config, nextTrigger);
      boolean scheduleReady;
      // Requires a recorded future trigger as well as the scheduler's own readiness check.
      if (config.lastScheduledTriggerMillis > now && (new AlarmScheduler(context)).isMorningScheduleReady(stillValid, "", 0L, 0L)) {
         scheduleReady = true;
      } else {
         scheduleReady = false;
      }

      // The preparation window opens 30 minutes (1,800,000 ms) before the trigger.
      long preparationStart = nextTrigger - 1800000L;
      // With a trigger at 07:00 and now 06:45, the window start of 06:30 has passed, so
      // preparation counts as missed unless the state is still valid.
      boolean preparationMissed = !stillValid && nextTrigger > now && preparationStart < now;

      return new AutoPlayReadiness(sessionValid, canScheduleExact, ignoringBatteryOptimizations, notificationsAllowed, oemGuided, scheduleReady, stillValid, preparationMissed);
   }

   /**
    * Uses the attribute only when it resolves to type 16 (TypedValue.TYPE_INT_DEC); every other
    * outcome keeps defaultValue.
    */
   public static int resolveIntAttr(Context context, int attr, int defaultValue) {
      TypedValue value = com.google.android.material.resources.MaterialAttributes.resolve(context, attr);
      if (value != null && value.type == 16) {
         defaultValue = value.data;
      }

      return defaultValue;
   }

   public static TimeInterpolator resolveMotionEasing(Context context, int attr, TimeInterpolator fallback) {
      TypedValue value = new TypedValue();
      // An attribute missing from the theme returns the fallback instead of failing.
      if (!context.getTheme().resolveAttribute(attr, value, true)) {
         return fallback;
      } else if (value.type == 3) {
         String easing = String.valueOf(value.string);
         if (!isWrappedIn(easing, "cubic-bezier") && !isWrappedIn(easing, "path")) {
            return AnimationUtils.loadInterpolator(context, value.resourceId);
         } else if (isWrappedIn(easing, "cubic-bezier")) {
            // Index 13 skips "cubic-bezier(" and the closing ')' is dropped. parseFloat tolerates
            // surrounding spaces, so "0.4, 0, 0.2, 1" parses.
            String[] points = easing.substring(13, easing.length() - 1).split(",");
            if (points.length != 4) {
               StringBuilder message = new StringBuilder();
               message.append("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ");
               message.append(points.length);
               throw new IllegalArgumentException(message.toString());
            } else {
               return PathInterpolatorCompat.create(parseControlPoint(points, 0), parseControlPoint(points, 1), parseControlPoint(points, 2), parseControlPoint(points, 3));
            }
         } else if (isWrappedIn(easing, "path")) {
            // Index 5 skips "path(" and the closing ')' is dropped. The inner text is parsed as
            // SVG-style path commands.
            String pathData = easing.substring(5, easing.length() - 1);
            Path path = new Path();
            DefaultProvider[] nodes = parsePathData(pathData);

            try {
               // Errors raised while applying the nodes are rethrown with the path text attached.
               DefaultProvider.applyTo(nodes, path);
            } catch (RuntimeException e) {
               StringBuilder message = new StringBuilder();
               message.append("Error in parsing ");
               message.append(pathData);
               throw new RuntimeException(message.toString(), e);
            }

            return PathInterpolatorCompat.create(path);
         } else {
            e_2.throwIllegalArgument("Invalid motion easing type: " + easing);
            return null;
         }
      } else {
         // Any resolved type other than a string is rejected.
         e_2.throwIllegalArgument("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
         return null;
      }
   }

   /**
    * Splits path data at ASCII letters other than e and E. "M0,0L1,1Z" becomes nodes M(0,0),
    * L(1,1) and Z.
    */
   public static DefaultProvider[] parsePathData(String pathData) {
      ArrayList list = new ArrayList<>();
      int start = 0;
      int end;

      for (end = 1; end < pathData.length(); end++) {
         // advance to the next command letter; 'e' and 'E' belong to exponents
         for (; end < pathData.length(); end++) {
            char c = pathData.charAt(end);
            // (c-90)*(c-65)<=0 holds for 'A' to 'Z', and (c-122)*(c-97)<=0 holds for 'a' to 'z'.
            // This makes the test a letter-range check without branches.
            if (((c - 90) * (c - 65) <= 0 || (c - 122) * (c - 97) <= 0) && c != 'e' && c != 'E') {
               break;
            }
         }

         String command = pathData.substring(start, end).trim();
         if (!command.isEmpty()) {
            float[] values;
            // z and Z close the path and carry no numbers.
            if (command.charAt(0) != 'z' && command.charAt(0) != 'Z') {
               try {
                  // The segment length is an upper bound on how many numbers it can hold, and
                  // copyOf later trims the array to the real count.
                  float[] parsed = new float[command.length()];
                  int length = command.length();
                  int count = 0;
                  // Starts at 1 to skip the command letter.
                  int position = 1;

                  while (position < length) {
                     boolean afterExponent = false;
                     boolean seenDot = false;
                     boolean numberEnded = false;
                     boolean nextStartsHere = false;
                     int cursor;

                     // A number ends at a space or a comma, at a '-' that is neither at its start
                     // nor after an exponent, or at a second '.'. For example, "L-1.5-2.5.5" gives
                     // -1.5, -2.5 and .5, while "1e-5" stays whole.
                     for (cursor = position; cursor < command.length(); cursor++) {
                        char c = command.charAt(cursor);
                        if (c != ' ') {
                           if (c != 'E' && c != 'e') {
                              switch (c) {
                                 case ',':
                                    afterExponent = false;
                                    numberEnded = true;
                                    break;
                                 case '-':
                                    // a minus sign starts a new number unless it follows an exponent
                                    if (cursor != position && !afterExponent) {
                                       afterExponent = false;
                                       numberEnded = true;
                                       nextStartsHere = true;
                                       break;
                                    }
                                    afterExponent = false;
                                    break;
                                 case '.':
                                    // a second dot starts a new number
                                    if (!seenDot) {
                                       afterExponent = false;
                                       seenDot = true;
                                       break;
                                    }
                                    afterExponent = false;
                                    numberEnded = true;
                                    nextStartsHere = true;
                                    break;
                                 default:
                                    afterExponent = false;
                                    break;
                              }
                           } else {
                              afterExponent = true;
                           }
                        } else {
                           afterExponent = false;
                           numberEnded = true;
                        }

                        if (numberEnded) {
                           break;
                        }
                     }

                     // Empty runs, such as the gap between a comma and a following space, add no
                     // value.
                     if (position < cursor) {
                        parsed[count] = Float.parseFloat(command.substring(position, cursor));
                        count++;
                     }

                     // Minus signs and second dots are kept as the first character of the next
                     // number, while spaces and commas are skipped.
                     if (nextStartsHere) {
                        position = cursor;
                     } else {
                        position = cursor + 1;
                     }
                  }

                  values = copyOf(parsed, count);
               } catch (NumberFormatException e) {
                  // A malformed number is wrapped in a RuntimeException built from the segment
                  // text.
                  throw new RuntimeException(SharedSteps.concat("error in parsing \"", command, "\""), e);
               }
            } else {
               values = new float[0];
            }

            char type = command.charAt(0);
            list.add(new DefaultProvider(type, values));
         }

         start = end;
      }

      // The loop skips a final one-character segment such as a trailing "Z", so it is added here
      // with no values. An empty string leaves start at 0 with a length of 0, so nothing is added.
      if (end - start == 1 && start < pathData.length()) {
         char type = pathData.charAt(start);
         float[] values = new float[0];
         list.add(new DefaultProvider(type, values));
      }

      return (DefaultProvider[]) list.toArray(new DefaultProvider[0]);
   }

   /**
    * Maps the account snapshot to a display status. A fully valid plus account takes the direct
    * path with both flags true; every other case takes the fallback path with both flags and
    * autoRenew set to false.
    */
   public static CommercePlusPresentation resolvePlusPresentation(CommerceAccountSnapshot snapshot, long now) {
      ArrayList plusContents = snapshot.plusContents;
      String tier = snapshot.tier;
      CommercePlusState plus = snapshot.plus;
      // Uses the later of the server time and local time, so a device clock set back cannot extend
      // validity.
      long effectiveNow = Math.max(snapshot.serverTime, now);
      String status = plus.status;
      boolean active = plus.active;
      if (status == null) {
         status = plus.subscriptionStatus;
      }

      String normalized;
      String trimmed;
      // The status is trimmed and lowercased with Locale.ROOT, so " Active " matches "active".
      if (status != null && (trimmed = StringUtils.trim(status).toString()) != null) {
         normalized = trimmed.toLowerCase(Locale.ROOT);
      } else {
         normalized = null;
      }

      Number validUntil = plus.validUntil;
      boolean expiredByTime;
      // A validUntil equal to effectiveNow already counts as expired.
      if (validUntil != null && validUntil.longValue() <= effectiveNow) {
         expiredByTime = true;
      } else {
         expiredByTime = false;
      }

      boolean plusAvailable;
      if (tier.equals("plus") && active && plus.available) {
         plusAvailable = true;
      } else {
         plusAvailable = false;
      }

      SubscriptionStatus directStatus;
      if (normalized != null) {
         switch (normalized) {
         case "active":
            directStatus = SubscriptionStatus.ACTIVE;
            break;
         case "grace_period":
            directStatus = SubscriptionStatus.GRACE_PERIOD;
            break;
         case "paused":
            directStatus = SubscriptionStatus.PAUSED;
            break;
         case "cancelled":
            directStatus = SubscriptionStatus.CANCELLED_UNTIL_EXPIRY;
            break;
         default:
            directStatus = SubscriptionStatus.OUT_OF_SYNC;
         }
      } else {
         // A snapshot without any status string is treated as active, provided the other
         // direct-path checks pass.
         directStatus = SubscriptionStatus.ACTIVE;
      }

      // An unrecognized status maps to OUT_OF_SYNC and therefore always falls through to the
      // fallback mapping.
      if (plusAvailable && !expiredByTime && directStatus != SubscriptionStatus.OUT_OF_SYNC) {
         return new CommercePlusPresentation(directStatus, true, true, plus.validUntil, plus.autoRenew);
      }

      SubscriptionStatus fallbackStatus;
      // A pending status alongside any sign of plus (the tier, the active flag or plus contents)
      // is reported as OUT_OF_SYNC instead of PENDING.
      if (Intrinsics.areEqual(normalized, "pending") && (tier.equals("plus") || active || !plusContents.isEmpty())) {
         fallbackStatus = SubscriptionStatus.OUT_OF_SYNC;
      } else if (Intrinsics.areEqual(normalized, "pending")) {
         fallbackStatus = SubscriptionStatus.PENDING;
      } else if (Intrinsics.areEqual(normalized, "refunded")) {
         fallbackStatus = SubscriptionStatus.REFUNDED;
      } else if (Intrinsics.areEqual(normalized, "revoked")) {
         fallbackStatus = SubscriptionStatus.REVOKED;
      } else if (!Intrinsics.areEqual(normalized, "expired") && !expiredByTime) {
         if (!Intrinsics.areEqual(normalized, "paused")) {
            if (Intrinsics.areEqual(normalized, "cancelled")) {
               fallbackStatus = SubscriptionStatus.CANCELLED_UNTIL_EXPIRY;
            } else if (!tier.equals("plus") && !active && plusContents.isEmpty()) {
               fallbackStatus = SubscriptionStatus.INACTIVE;
            } else {
               fallbackStatus = SubscriptionStatus.OUT_OF_SYNC;
            }
         } else {
            fallbackStatus = SubscriptionStatus.PAUSED;
         }
      } else {
         fallbackStatus = SubscriptionStatus.EXPIRED;
      }

      return new CommercePlusPresentation(fallbackStatus, false, false, plus.validUntil, false);
   }

   public abstract boolean isEnabled();
   public abstract void setSilent(boolean silent);
   public abstract void setEnabled(boolean enabled);

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Callers write throw sneakyThrow(...) so the compiler treats the branch as ending. The
      // method itself never returns, and checked exceptions pass through undeclared.
      throw (T) thrown;
   }

   /**
    * Monitor that makes loadExecutionProtector calls run one at a time.
    */
   public static final Object lock = new Object();
   public static ExecutionProtector cachedInfo;

}
