/*
 * Single-argument callback whose caseId picks the job when invoked, and every branch uses the
 * shared host. Tone and duration picks (cases 0 and 12) look up an option by index, persist a
 * copied routine config, schedule a reload and show the option label in the editor. Other cases
 * query or register with the AudioPlayer under a "choice_bgm" or "choice_voice" key, toast text
 * for exceptions, or hand the value to host methods. The default case starts a preset preview
 * whose errors come back into a case 4 instance.
 */
package app.briefing;

import android.widget.TextView;
import android.widget.Toast;

import cn.alravio.chenhua.MainActivity;

import androidx.emoji2.text.t_2;

import kotlin.Unit;

import app.voice.ChoiceRegistry;
import app.voice.BgmEntry;
import app.voice.BgmTrack;

import app.dream.CacheConfig;

import media.cache.AudioPlayer;

import functions.Action;
import functions.Mapper;

import app.text.StringUtils;

import app.playback.MainPrivacyController;
import app.playback.MorningPrepConfig;

import app.reload.ResumeReloadScheduler;

public final class RoutineChoiceFunction implements Mapper {
    /**
     * Set at construction; ids 0 to 13 have their own branches and any other value runs the
     * default preview branch.
     */
    public final int caseId;
    public final t_2 host;

    public RoutineChoiceFunction(t_2 host, int caseId) {
        this.caseId = caseId;
        this.host = host;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        t_2 host = this.host;
        switch (this.caseId) {
            case 0:
                // The argument must be an Integer index; another type throws ClassCastException,
                // and null throws NullPointerException on unboxing.
                int intValue = ((Integer) obj).intValue();
                MainPrivacyController updater = (MainPrivacyController) host.d;
                MainActivity mainActivity = updater.activity;
                briefing.ToneOption styleOption = (briefing.ToneOption) mainActivity.toneOptions.get(intValue);
                // Copy the config with only the style replaced, then reschedule it.
                updater.persistSettings(MorningPrepConfig.copy(mainActivity.currentRoutine, null, null, styleOption.id, 0,
                        null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65531));
                int i = MainActivity.DEFAULT_STATE;
                ResumeReloadScheduler rescheduler = mainActivity.routineConfigRescheduler;
                // Stops the branch if the rescheduler was never set; should the helper return,
                // throw null still aborts with a NullPointerException, so the label update below
                // is never reached.
                if (rescheduler == null) {
                    StringUtils.throwUninitialized("routineConfigRescheduler");
                    throw null;
                }
                // Runs only after persistSettings has been called, and passes the activity's
                // currentRoutine along with its isRescheduling flag.
                rescheduler.scheduleReload(mainActivity.currentRoutine, mainActivity.isRescheduling);
                String styleLabel = styleOption.label;
                RoutineEditorController controller = mainActivity.routineEditorController;
                if (controller == null) {
                    StringUtils.throwUninitialized("routineEditorController");
                    throw null;
                }
                TextView styleValue = controller.styleValue;
                if (styleValue == null) {
                    StringUtils.throwUninitialized("tvEditorStyleValue");
                    throw null;
                }
                // Shows the chosen label in the editor so the visible value matches the selection.
                styleValue.setText(styleLabel);
                return unit;
            case 1:
                int intValue1 = ((Integer) obj).intValue();
                // Cases 1, 2, 9 and 10 return AudioPlayer state for the given index, scoped by
                // key: "choice_bgm" here, "choice_voice" in cases 9 and 10.
                return ((AudioPlayer) host.c).isLoadingFor(intValue1, "choice_bgm");
            case 2:
                int intValue2 = ((Integer) obj).intValue();
                return ((AudioPlayer) host.c).isPlayingFor(intValue2, "choice_bgm");
            case 3:
                Action action = (Action) obj;
                // Cases 3 and 11 pass the Action to the player's register and return whatever it
                // gives back.
                return ((AudioPlayer) host.c).register(action);
            case 4:
                // Cases 4 to 6 cast the argument to Exception and show, as a short toast, the text
                // t_2.C returns for it.
                Toast.makeText((MainActivity) host.b, t_2.C((Exception) obj), 0).show();
                return unit;
            case 5:
                Toast.makeText((MainActivity) host.b, t_2.C((Exception) obj), 0).show();
                return unit;
            case 6:
                Toast.makeText((MainActivity) host.b, t_2.C((Exception) obj), 0).show();
                return unit;
            case 7:
                // Cases 7 and 13 pass the boxed Integer to host methods and return Unit; case 8
                // returns the host method's own result instead.
                host.N((Integer) obj);
                return unit;
            case 8:
                return host.R((Integer) obj);
            case 9:
                int intValue9 = ((Integer) obj).intValue();
                return ((AudioPlayer) host.c).isLoadingFor(intValue9, "choice_voice");
            case 10:
                int intValue10 = ((Integer) obj).intValue();
                return ((AudioPlayer) host.c).isPlayingFor(intValue10, "choice_voice");
            case 11:
                Action action2 = (Action) obj;
                return ((AudioPlayer) host.c).register(action2);
            case 12:
                int intValue12 = ((Integer) obj).intValue();
                MainPrivacyController updater2 = (MainPrivacyController) host.d;
                MainActivity mainActivity2 = updater2.activity;
                // Same flow as case 0, but the index selects from durationOptions and the option's
                // seconds go into the copy.
                RoutineDurationOption durationChoice = (RoutineDurationOption) mainActivity2.durationOptions.get(intValue12);
                // Copy the config with only the duration replaced, then reschedule it.
                updater2.persistSettings(MorningPrepConfig.copy(mainActivity2.currentRoutine, null, null, null,
                        durationChoice.seconds, null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65527));
                int i2 = MainActivity.DEFAULT_STATE;
                ResumeReloadScheduler rescheduler2 = mainActivity2.routineConfigRescheduler;
                if (rescheduler2 == null) {
                    StringUtils.throwUninitialized("routineConfigRescheduler");
                    throw null;
                }
                rescheduler2.scheduleReload(mainActivity2.currentRoutine, mainActivity2.isRescheduling);
                String durationLabel = durationChoice.label;
                RoutineEditorController controller2 = mainActivity2.routineEditorController;
                if (controller2 == null) {
                    StringUtils.throwUninitialized("routineEditorController");
                    throw null;
                }
                TextView durationValue = controller2.durationValue;
                if (durationValue == null) {
                    StringUtils.throwUninitialized("tvEditorDurationValue");
                    throw null;
                }
                durationValue.setText(durationLabel);
                return unit;
            case 13:
                host.M((Integer) obj);
                return unit;
            default:
                // Reached by any caseId outside 0 to 13. For example, argument 2 loads preset 2
                // from ChoiceRegistry.presets and toggles its preview under "choice_bgm" index 2,
                // with CacheConfig(3) and a new case 4 instance as the error handler, so failures
                // end up as a toast.
                int intValue4 = ((Integer) obj).intValue();
                BgmEntry bgmEntry = (BgmEntry) ChoiceRegistry.presets.get(intValue4);
                AudioPlayer registry = (AudioPlayer) host.c;
                BgmTrack track = bgmEntry.audioSource;
                RoutineChoiceFunction onError = new RoutineChoiceFunction(host, 4);
                return registry.togglePreview("choice_bgm", intValue4, track, new CacheConfig(3), onError);
        }
    }
}
