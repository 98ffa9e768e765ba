package app.playback;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.dream.MorningTalkState;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.effect.DialogPresenter;
import app.morning.MorningHub;
import app.review.SuspendAction;

import cn.alravio.chenhua.DreamPreparationService;
import cn.alravio.chenhua.DreamResultPickupService;
import cn.alravio.chenhua.PreparationExecutionService;

import com.yixu.chenhua.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Entry points shared by the screens, receivers and services: arming the morning routine, handing
 * service starts to {@link PreparationExecutionService}, the preparation notification, and the
 * confirm dialog and choice sheet of the UI.
 */
public final class PreparationHelper {
    /** The instance the suspending location lookups run on; their continuations resume it. */
    public static final PreparationHelper INSTANCE = new PreparationHelper();

    private PreparationHelper() {
    }

    public static Intent buildServiceIntent(Context context, Class<?> serviceClass) {
        return new Intent(context, serviceClass);
    }

    /**
     * The morning and dream preparation services only receive starts; the work runs in
     * PreparationExecutionService, which gets the same action and extras. A dream service's start
     * is marked with the dream experience so it is parsed as a dream request.
     */
    public static void handleStartCommand(Service service, Intent intent, int startId) {
        if (intent != null) {
            Intent forward = new Intent(intent).setClass(service.getApplicationContext(), PreparationExecutionService.class);
            String name = service.getClass().getSimpleName();
            if (name.startsWith("Dream") && !forward.hasExtra("cn.alravio.chenhua.extra.PREPARATION_EXPERIENCE")) {
                forward.putExtra("cn.alravio.chenhua.extra.PREPARATION_EXPERIENCE", "dream");
            }
            ContextCompat.startForegroundService(service.getApplicationContext(), forward);
        }
        service.stopSelf(startId);
    }

    public static Notification createForegroundNotification(Service service, String text) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("chenhua_preparation", "内容准备", NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(service, "chenhua_preparation")
                : new Notification.Builder(service);
        return builder.setContentTitle(service.getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification_mark)
                .setOngoing(true)
                .build();
    }

    /**
     * Arms the next morning playback (and its result pickups) at the configured time, today if
     * that is still ahead, else tomorrow. With auto-play off every morning alarm is cancelled. The
     * outcome is recorded in the morning config with the reason.
     */
    public static RetryResult scheduleMorningRoutine(Context context, String reason) {
        Context app = context.getApplicationContext();
        MorningHub hub = new MorningHub(app, 17);
        MorningPrepConfig config = hub.loadMorningConfig();
        AlarmScheduler scheduler = new AlarmScheduler(app);
        RetryResult result;
        long target = 0L;
        if (!config.autoPlayEnabled) {
            scheduler.cancelAllPlayback();
            result = new Failed("auto_play_disabled");
        } else {
            target = nextOccurrence(config.playbackHour, config.playbackMinute, System.currentTimeMillis());
            result = scheduler.scheduleMorningPlayback(config.playbackHour, config.playbackMinute, target, "morning-" + target);
            if (result instanceof TimedSuccess) {
                MorningTalkState state = hub.loadTalkState();
                hub.scheduleTalk(target, state.targetPlaybackMillis == target);
            }
        }
        boolean success = result instanceof TimedSuccess;
        hub.persistConfig(MorningPrepConfig.copy(config, null, null, null, 0, null, null, null, false, 0, 0, false,
                success ? target : config.lastScheduledTriggerMillis, 0L, success, reason, 38911));
        return result;
    }

    public static long nextOccurrence(int hour, int minute, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    public static void cancelRoutineAlarms(Context context) {
        new AlarmScheduler(context.getApplicationContext()).cancelAllPlayback();
    }

    /** Whether the running preparation service holds an active run for the key. */
    public static boolean isJobRunning(PreparationTaskKey key) {
        PreparationExecutionService service = PreparationExecutionService.CURRENT.get();
        if (service == null) {
            return false;
        }
        synchronized (service.store.lock) {
            return service.store.activeByKey.containsKey(key);
        }
    }

    /** Releases the key's active run on the preparation service, which then stops if idle. */
    public static void postDeliveryTask(PreparationTaskKey key) {
        PreparationExecutionService service = PreparationExecutionService.CURRENT.get();
        if (service == null) {
            return;
        }
        service.mainHandler.post(() -> {
            ScheduledRun run;
            synchronized (service.store.lock) {
                run = service.store.activeByKey.get(key);
            }
            if (run != null) {
                service.applyChanges(service.store.release(run, System.currentTimeMillis()), null, null);
            }
            service.stopIfIdle();
        });
    }

    /** A dream session still waiting for its audio: not superseded, created or preparing, target ahead. */
    public static boolean shouldPrepareDream(Context context, DreamSessionState session) {
        return !session.superseded && session.targetPlaybackMillis > System.currentTimeMillis()
                && (session.status == DreamSessionStatus.CREATED || session.status == DreamSessionStatus.PREPARING);
    }

    /**
     * Starts the dream preparation service for the session: a foreground poll, or one pickup when
     * recoveryStart. The intent goes to starter when given, else straight to the service.
     */
    public static void startDreamPreparation(Context context, DreamSessionState session, boolean recoveryStart, boolean expectScriptJobHandoff, String kind, Function1 starter) {
        Intent intent = buildServiceIntent(context, DreamPreparationService.class);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID", session.sessionId);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_TARGET_PLAYBACK_TIME", session.targetPlaybackMillis);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_RECOVERY_START", recoveryStart);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_EXPECT_SCRIPT_JOB_HANDOFF", expectScriptJobHandoff);
        if (kind != null && !kind.isEmpty()) {
            intent.putExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_PICKUP_KIND", kind);
        }
        if (starter != null) {
            starter.invoke(intent);
        } else {
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /** Suspending: the city of the device's position as a WeatherResult (see LocationContext.kt). */
    public static Object resolveLocationContext(Context context, Continuation continuation) {
        return LocationContextKt.resolveLocationContext(context, continuation);
    }

    /**
     * Suspending: the device's position, the first last-known fix of an enabled provider, else one
     * fresh fix; null when neither gives one. Resumed through LocationLookupContinuation.
     */
    public final Object findLocation(Context context, Continuation continuation) {
        LocationLookupContinuation frame;
        if (continuation instanceof LocationLookupContinuation && (((LocationLookupContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (LocationLookupContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LocationLookupContinuation(this, (ContinuationImpl) continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                frame.context = context;
                frame.locationManager = context.getSystemService(LocationManager.class);
                frame.label = 1;
                result = findLastKnownLocation(frame.locationManager, frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        if (result != null) {
            return result;
        }
        frame.label = 2;
        return findFreshLocation(frame.context, frame.locationManager, frame);
    }

    /** Suspending: the first last-known fix over the enabled providers, each read on the IO dispatcher. */
    public final Object findLastKnownLocation(LocationManager manager, Continuation continuation) {
        LocationLookupContinuation2 frame;
        if (continuation instanceof LocationLookupContinuation2 && (((LocationLookupContinuation2) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (LocationLookupContinuation2) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LocationLookupContinuation2(this, (ContinuationImpl) continuation);
        }
        Object result = frame.result;
        if (frame.label == 0) {
            frame.locationManager = manager;
            frame.providers = manager.getProviders(true).iterator();
        } else if (frame.label == 1) {
            ResultKt.throwOnFailure(result);
            if (result != null) {
                return result;
            }
        } else {
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (frame.providers.hasNext()) {
            frame.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new SuspendAction(frame.locationManager, frame.providers.next(), null, 5), frame);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() || result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Suspending: one fresh fix, asking the enabled providers in turn (the passive one never
     * produces a fix itself): getCurrentLocation from API 30, a single update before.
     */
    public final Object findFreshLocation(Context context, LocationManager manager, Continuation continuation) {
        LocationScanContinuation frame;
        if (continuation instanceof LocationScanContinuation && (((LocationScanContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (LocationScanContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LocationScanContinuation(this, (ContinuationImpl) continuation);
        }
        Object result = frame.result;
        if (frame.label == 0) {
            frame.context = context;
            frame.locationManager = manager;
            frame.providers = manager.getProviders(true).iterator();
        } else if (frame.label == 1) {
            ResultKt.throwOnFailure(result);
            if (result != null) {
                return result;
            }
        } else {
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (frame.providers.hasNext()) {
            String provider = (String) frame.providers.next();
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            frame.label = 1;
            result = Build.VERSION.SDK_INT >= 30
                    ? new CommerceTask(2, frame.context, frame.locationManager, provider).run(frame)
                    : new ActivityActionTask(2, frame.locationManager, provider).run(frame);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() || result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Asks for one pickup of a dream session's package result. The intent goes to starter when
     * given (which starts it tracked), else straight to the pickup service. false when the
     * pickup service could not be started.
     */
    public static boolean requestDreamPickup(Context context, DreamSessionState session, boolean recoveryStart, String kind, Function1 starter, int defaults) {
        Intent intent = buildServiceIntent(context, DreamResultPickupService.class);
        intent.setAction("cn.alravio.chenhua.action.DREAM_RESULT_PICKUP");
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_RESULT_SESSION_ID", session.sessionId);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_RESULT_TARGET", session.targetPlaybackMillis);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_PICKUP_KIND", kind);
        intent.putExtra("cn.alravio.chenhua.extra.DREAM_PREPARE_RECOVERY_START", recoveryStart);
        if (starter != null) {
            starter.invoke(intent);
            return true;
        }
        try {
            ContextCompat.startForegroundService(context, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String confirmLabel, Function0 onConfirm, String cancelLabel) {
        showConfirmDialog(activity, title, message, confirmLabel, onConfirm, cancelLabel, null, null, 0);
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String confirmLabel, Function0 onConfirm, String cancelLabel, Function0 onCancel) {
        showConfirmDialog(activity, title, message, confirmLabel, onConfirm, cancelLabel, onCancel, null, 0);
    }

    /**
     * A two-button dialog. A null cancel label leaves out the second button; onCancel and
     * onDismiss may be null. defaults is the caller's default-argument mask, not used here.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String confirmLabel, Function0 onConfirm, String cancelLabel, Function0 onCancel, Function0 onDismiss, int defaults) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmLabel, (dialog, which) -> {
                    if (onConfirm != null) {
                        onConfirm.invoke();
                    }
                });
        if (cancelLabel != null) {
            builder.setNegativeButton(cancelLabel, (dialog, which) -> {
                if (onCancel != null) {
                    onCancel.invoke();
                }
            });
        }
        if (onDismiss != null) {
            builder.setOnDismissListener(dialog -> onDismiss.invoke());
        }
        builder.show();
    }

    /**
     * A bottom sheet listing items (ChoiceSheetItem or anything whose toString is the label), the
     * selected one marked. Tapping a row calls onSelected with its index and closes the sheet.
     * With onPreview given, each row gets a preview button: onPreview toggles the preview of the
     * row and answers whether it started, loadingFor and playingFor tell the row's preview state,
     * and register takes a refresh action (called on every preview state change) and answers a
     * function that removes it. onDismiss runs when the sheet closes.
     */
    public static void showChoiceSheet(Activity activity, String title, List items, int selected, Function1 onSelected, Function1 onPreview, Function1 loadingFor, Function1 playingFor, Function1 register, Function0 onDismiss) {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        DialogPresenter sheet = new DialogPresenter(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, pad);
        TextView heading = new TextView(activity);
        heading.setText(title);
        heading.setTextSize(18f);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setPadding(0, 0, 0, pad / 2);
        list.addView(heading);
        ArrayList<TextView> buttons = new ArrayList<>();
        Ref.ObjectRef current = new Ref.ObjectRef();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, pad / 2, 0, pad / 2);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(activity);
            String label = item instanceof ChoiceSheetItem ? ((ChoiceSheetItem) item).title : String.valueOf(item);
            name.setText(i == selected ? "✓ " + label : label);
            name.setTextSize(16f);
            if (i == selected) {
                name.setTypeface(Typeface.DEFAULT_BOLD);
            }
            texts.addView(name);
            if (item instanceof ChoiceSheetItem && !((ChoiceSheetItem) item).description.isEmpty()) {
                TextView description = new TextView(activity);
                description.setText(((ChoiceSheetItem) item).description);
                description.setTextSize(13f);
                texts.addView(description);
            }
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            if (onPreview != null) {
                TextView preview = new TextView(activity);
                preview.setPadding(pad / 2, 0, 0, 0);
                preview.setTextSize(14f);
                preview.setOnClickListener(new FilterClickListener(onPreview, i, current, loadingFor, items, buttons, playingFor));
                buttons.add(preview);
                row.addView(preview);
            }
            int index = i;
            row.setOnClickListener(v -> {
                onSelected.invoke(index);
                sheet.dismiss();
            });
            list.addView(row);
        }
        bindPreviewStates(loadingFor, current, items, buttons, playingFor);
        Object unregister = null;
        if (register != null) {
            functions.Action refresh = () -> {
                bindPreviewStates(loadingFor, current, items, buttons, playingFor);
                return Unit.INSTANCE;
            };
            unregister = register.invoke(refresh);
        }
        Object remove = unregister;
        sheet.setOnDismissListener(dialog -> {
            if (remove instanceof Function0) {
                ((Function0) remove).invoke();
            }
            if (onDismiss != null) {
                onDismiss.invoke();
            }
        });
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        sheet.setContentView(scroll);
        sheet.show();
    }

    /**
     * Closes a bottom sheet once: a second call while closing does nothing. With animate the
     * panel fades, drops by offset and shrinks slightly before the dialog is dismissed.
     */
    public static void closeSheet(float offset, LinearLayout panel, DialogPresenter dialog, app.lang.BooleanFlag closing, boolean animate) {
        if (closing.value) {
            return;
        }
        closing.value = true;
        if (!animate) {
            dialog.dismiss();
            return;
        }
        panel.animate().cancel();
        panel.animate().alpha(0f).translationY(offset).scaleX(0.98f).scaleY(0.98f).setDuration(180L)
                .setInterpolator(app.ui.anim.ViewAnimations.standardInterpolator).withEndAction(dialog::dismiss).start();
    }

    /**
     * Sets each preview button's label from its row's state: playing, loading, or idle. Without
     * playingFor, the row held in current counts as playing.
     */
    public static void bindPreviewStates(Function1 loadingFor, Ref.ObjectRef current, List items, ArrayList buttons, Function1 playingFor) {
        for (int i = 0; i < buttons.size(); i++) {
            boolean playing = playingFor != null
                    ? Boolean.TRUE.equals(playingFor.invoke(i))
                    : Integer.valueOf(i).equals(current.element);
            boolean loading = loadingFor != null && Boolean.TRUE.equals(loadingFor.invoke(i));
            TextView button = (TextView) buttons.get(i);
            button.setText(loading ? "加载中…" : playing ? "停止" : "试听");
            button.setVisibility(View.VISIBLE);
        }
    }
}
