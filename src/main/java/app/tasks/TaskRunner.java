/*
 * Runs one of many single-target actions chosen by the action code, each casting target to the
 * type that code needs; most forward to a single method, and a few carry their own logic. Code 0
 * recreates an activity. From API 28 it calls recreate(); below that it registers a
 * RecreateCallbacks and posts kind-0 and kind-1 ActionRunnable steps around a relaunch or
 * recreate, and any failure ends in a plain recreate. Code 3 builds emoji metadata from a fetched
 * font and reports success or error to a callback under the loader's lock. Code 16 opens a
 * delivery request, waits on its latch and sends failures to its policy.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.widget.NestedScrollView;
import androidx.customview.widget.ViewDragHelper;
import androidx.emoji2.text.x_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.b0_2;

import app.ui.anim.ViewAnimations;
import app.background.BackgroundHelper;
import app.dream.NetworkBinder;
import app.effect.DialogPresenter;
import effect.SideSheetSettle;
import textfield.ClearableInput;
import textfield.Refresher;
import app.playback.CompletionGuard;
import app.playback.DeliveryTicket;
import app.playback.LocalAudioExecution;
import app.playback.MainActivityAction;
import app.prep.PreparationUtils;
import app.reload.ResumeReloadScheduler;
import support.AppUtils;
import app.ui.StatusPanel;
import app.text.StringUtils;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.MainActivity;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunner implements Runnable {
    public final int action;
    public final Object target;

    public TaskRunner(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /**
     * The service is not stored; only the player is kept, for the stop action.
     */
    public TaskRunner(ChenhuaPlaybackService service, MediaPlayer player) {
        this.action = 11;
        this.target = player;
    }
    
    @Override
    public final void run() {
        int action = this.action;
        Object target = this.target;
        switch(action) {
            case 0: {
                Activity activity = (Activity)target;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreator.handler;
                    Method relaunchMethod = ActivityRecreator.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // Reflective stop/relaunch first; any failure ends in a plain recreate below
                        fallback: {
                            // Entry needs at least one stop method on every API level, and on API
                            // 26 and 27 also the relaunch method. Example: API 27 with
                            // relaunchMethod null skips straight to the plain recreate, while API
                            // 24 with only stopMethod found proceeds.
                            if (((sdk != 26 && sdk != 27) || relaunchMethod != null) && (ActivityRecreator.stopMethod != null || ActivityRecreator.stopWithReasonMethod != null)) {
                                Object token;
                                Object record;
                                Application application;
                                RecreateCallbacks callbacks;
                                boolean relaunch;
                                try {
                                    token = ActivityRecreator.activityTokens.get(activity);
                                    // If the activity's token or its record is unavailable, the
                                    // plain recreate is used instead.
                                    if (token == null) {
                                        break fallback;
                                    }

                                    record = ActivityRecreator.activityRecords.get(activity);
                                    if (record == null) {
                                        break fallback;
                                    }

                                    application = activity.getApplication();
                                    callbacks = new RecreateCallbacks(activity);
                                    // The callbacks are registered before anything is posted, so
                                    // they see the pause and destroy that follow; the kind-0 post
                                    // then stores the token they will compare.
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    handler.post(new ActionRunnable(callbacks, 0, token));
                                    // Only API 26 and 27 use the reflective relaunch; other levels
                                    // call recreate() while the callbacks watch.
                                    if (sdk != 26 && sdk != 27) {
                                        relaunch = false;
                                    } else {
                                        relaunch = true;
                                    }
                                } catch (Throwable ignored) {
                                    break fallback;
                                }

                                try {
                                    try {
                                        if (relaunch) {
                                            Integer zero = 0;
                                            Boolean falseValue = Boolean.FALSE;
                                            // The relaunch is invoked with the token and fixed
                                            // arguments: zero, false values and nulls.
                                            relaunchMethod.invoke(record, token, null, null, zero, falseValue, null, null, falseValue, falseValue);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        handler.post(new ActionRunnable(application, callbacks, 1, false));
                                    }
                                    // Success returns here. An exception from the relaunch or
                                    // recreate is swallowed and ends in the plain recreate below,
                                    // after the unregister has already been posted.
                                    return;
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        activity.recreate();
                    }
                }

                return;
            }
            case 1: {
                androidx.activity.m_2 reporter = (androidx.activity.m_2)target;
                Runnable pending = reporter.b;
                if (pending != null) {
                    // The pending runnable runs before the field is cleared, so if it throws the
                    // field stays set.
                    pending.run();
                    reporter.b = null;
                }
                return;
            }
            case 2:
                androidx.activity.t_2.b((androidx.activity.t_2)target);
                return;
            case 3: {
                androidx.emoji2.text.u_2 loader = (androidx.emoji2.text.u_2)target;
                synchronized(loader.d) {
                    // Returns at once when loader.h is null; that same object later receives
                    // onInitialized or onError.
                    if (loader.h == null) {
                        return;
                    }
                }

                Throwable failure;
                try {
                    FontInfo font = loader.c();
                    int resultCode = font.getResultCode();
                    if (resultCode == 2) {
                        synchronized(loader.d) {
                        }
                    }

                    // Any result code other than 0 fails the load. Example: code 1 throws
                    // "fetchFonts result is not OK. (1)", which the outer catch passes to onError.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    x_2 repo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        FontInfo[] fonts = new FontInfo[]{font};
                        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, 0);
                        MappedByteBuffer buffer = BackgroundHelper.mapUriToBuffer(loader.a, font.getUri());
                        // Both the typeface and the mapped font file are needed to build the
                        // metadata, and either one missing fails the load.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new x_2(typeface, PreparationUtils.readMetadata(buffer));
                        } finally {
                            // Each beginSection is paired with an endSection in finally, so the
                            // trace sections stay balanced when building throws.
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }

                    synchronized(loader.d) {
                        AppUtils callback = loader.h;
                        // The callback is read again under the lock, and if it is null by now the
                        // result is dropped.
                        if (callback != null) {
                            callback.onInitialized(repo);
                        }
                    }

                    loader.b();
                    return;
                } catch (Throwable t) {
                    failure = t;
                }

                synchronized(loader.d) {
                    AppUtils callback = loader.h;
                    if (callback != null) {
                        callback.onError(failure);
                    }
                }

                // loader.b() runs after failure as well as after success.
                loader.b();
                return;
            }
            case 4: {
                b0_2 owner = (b0_2)target;
                LifecycleRegistry registry = owner.k;
                // ON_PAUSE is sent only when owner.b is 0, and this also sets owner.c. ON_STOP
                // additionally needs owner.a at 0 and owner.c set.
                if (owner.b == 0) {
                    owner.c = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }

                if (owner.a == 0 && owner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.d = true;
                }

                return;
            }
            case 5:
                ((ResumeReloadScheduler)target).applyPendingReload();
                return;
            case 6:
                ((com.google.android.material.timepicker.e_2)target).m();
                return;
            case 7: {
                NetworkBinder binder = (NetworkBinder)target;

                try {
                    NetworkBinder.syncNetworkBinding(binder);
                } catch (Exception e) {
                    // A failure to sync the binding is handed to the binder's callback rather than
                    // thrown to the caller.
                    binder.networkBindingCallback.invoke(e);
                }

                return;
            }
            case 8:
                ((CarouselLayoutManager)target).refreshKeylineState();
                return;
            case 9: {
                Object completion = ((app.lang.Artwork) target).value;
                if (completion == null) {
                    // An unset completion is reported through throwUninitialized, and throw null
                    // ends the branch if that call returns.
                    StringUtils.throwUninitialized("completion");
                    throw null;
                }

                ((CompletionGuard)completion).run("delivery_budget_exhausted");
                return;
            }
            case 10: {
                ChenhuaPlaybackService service = (ChenhuaPlaybackService)target;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                service.finishPlayback(false);
                return;
            }
            case 11:
                ChenhuaPlaybackService.stopPlayer((MediaPlayer)target);
                return;
            case 12:
                ((DialogPresenter)target).dismiss();
                return;
            case 13:
                ((MainActivityAction)target).invoke();
                return;
            case 14: {
                NestedScrollView scrollView = ((CommerceBaseActivity)target).scrollView;
                if (scrollView == null) {
                    StringUtils.throwUninitialized("scroll");
                    throw null;
                }

                // Scrolling by the negated current offsets brings the view smoothly back to the
                // origin; example: at scroll (0, 300) it calls smoothScrollBy(0, -300).
                scrollView.smoothScrollBy(0 - scrollView.getScrollX(), 0 - scrollView.getScrollY());
                return;
            }
            case 15:
                ((LocalAudioExecution)target).finishIfOwned("local_work_budget_exhausted");
                return;
            case 16: {
                DeliveryTicket ticket = (DeliveryTicket)target;
                CountDownLatch doneLatch = ticket.doneLatch;
                AtomicBoolean cancelled = ticket.cancelled;
                // The work is skipped once the latch has reached zero or the ticket is cancelled.
                if (doneLatch.getCount() != 0L && !cancelled.get()) {
                    try {
                        AutoCloseable closeable = (AutoCloseable)ticket.request.invoke();

                        try {
                            if (!cancelled.get()) {
                                // Waits at most startMillis milliseconds, and the resource is
                                // closed next whether the wait timed out or the latch opened.
                                doneLatch.await(ticket.startMillis, TimeUnit.MILLISECONDS);
                            }
                        } catch (Throwable t) {
                            // A failure while waiting still closes the resource, with that failure
                            // passed along, before the failure reaches the outer catch.
                            try {
                                throw t;
                            } finally {
                                AppUtils.closeQuietly(closeable, t);
                            }
                        }

                        AppUtils.closeQuietly(closeable, (Throwable)null);
                    } catch (Throwable t) {
                        if (t instanceof InterruptedException) {
                            // Restores the interrupt flag so code further up the stack still sees
                            // the interruption.
                            Thread.currentThread().interrupt();
                        }

                        try {
                            // The policy receives every failure from this branch, and anything the
                            // policy throws is dropped.
                            ticket.policy.invoke(t);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return;
            }
            case 17: {
                StatusPanel panel = (StatusPanel)target;
                MainActivity mainActivity = panel.model.activity;
                panel.updateStatus(mainActivity.currentRoutine, mainActivity.currentRound, mainActivity.diagnosticState, false);
                View chip = panel.statusChip;
                if (chip == null) {
                    StringUtils.throwUninitialized("statusChip");
                    throw null;
                }

                // The chip starts 4 dp below its place, which is 8 pixels at density 2.0; the
                // animation then brings it to offset 0 and full opacity over 220 ms.
                chip.setTranslationY(4.0F * panel.activity.getResources().getDisplayMetrics().density);
                View animatedChip = panel.statusChip;
                if (animatedChip == null) {
                    StringUtils.throwUninitialized("statusChip");
                    throw null;
                }

                animatedChip.animate().alpha(1.0F).translationY(0.0F).setDuration(220L).setInterpolator(ViewAnimations.standardInterpolator).start();
                return;
            }
            case 18: {
                SideSheetSettle settle = (SideSheetSettle)target;
                settle.pending = false;
                SideSheetBehavior behavior = (SideSheetBehavior)settle.sheet;
                ViewDragHelper dragHelper = behavior.viewDragHelper;
                // While the drag helper is still settling, settle is called again with the same
                // state. Otherwise setStateInternal(state) is applied only when behavior.state is 2.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    settle.settle(settle.state);
                } else if (behavior.state == 2) {
                    behavior.setStateInternal(settle.state);
                }

                return;
            }
            case 19:
                ((ClearableInput)target).setVisible(true);
                return;
            case 20: {
                Refresher refresher = (Refresher)target;
                boolean popupShowing = refresher.input.isPopupShowing();
                refresher.refresh(popupShowing);
                // The popup state passed to refresh is then kept in wasPopupShowing for later
                // runs.
                refresher.wasPopupShowing = popupShowing;
                return;
            }
            default:
                ((TextInputLayout)target).getEditText().requestLayout();
                return;
        }
    }
}
