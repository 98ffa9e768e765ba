/*
 * Supplies the per-row callbacks for the voice and background music choice sheets, chosen by kind.
 * Kinds 2–3, 6–7, 10–11 and 14–15 ask the holder's AudioPlayer whether a row index is loading or
 * playing under one channel tag. Kinds 4, 8, 12 and the default branch register an Action with
 * that same player, so each sheet gets a matching query-and-register set for its tag. The
 * remaining kinds do other work: they post work to the activity's decor view, hand the index to
 * the routine choice controller, start a background music preview, or play a dream voice or dream
 * BGM. Each result is returned unchanged to the sheet.
 */
package app.ui.actions;

import androidx.emoji2.text.t_2;

import app.briefing.RoutineChoiceFunction;
import app.briefing.StopSelfRunnable;

import app.dream.CacheConfig;

import app.net.RequestExecutor;

import app.playback.MainPrivacyController;

import app.voice.BgmEntry;
import app.voice.BgmTrack;
import app.voice.ChoiceRegistry;

import cn.alravio.chenhua.MainActivity;

import media.cache.AudioPlayer;

import functions.Mapper;

import kotlin.jvm.internal.Intrinsics;

/**
 * 声音与背景音乐选择面板的回调，按 kind 分派。
 */
public final class ChoiceSelectionHandler implements Mapper {
    public final int kind;
    public final RequestExecutor holder;

    public ChoiceSelectionHandler(int kind, RequestExecutor holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        final RequestExecutor exec = holder;
        switch (kind) {
            case 0:
                // Kind 0 is the pick callback of the two-row background music sheet, so obj is the
                // row index. View.post queues the StopSelfRunnable on the UI thread instead of
                // running it inside this callback.
                final int selectedIndex = (Integer)obj;
                MainActivity activity = (MainActivity) exec.store;
                activity.getWindow().getDecorView().post(new StopSelfRunnable(selectedIndex, exec));


                return kotlin.Unit.INSTANCE;

            case 1:
                final int selectedIndex12 = (Integer)obj;

                // The activity's routineChoiceController must already be set. If it is null, the
                // Kotlin helper throws UninitializedPropertyAccessException naming it, and the
                // throw null after it is never reached.
                t_2 exporter12 = ((MainPrivacyController)exec.aux).activity.routineChoiceController;

                if (exporter12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("routineChoiceController");

                    throw null;
                } else return exporter12.R(selectedIndex12);

            case 2:
                int selection = (Integer)obj;

                AudioPlayer channel = (AudioPlayer) exec.target;
                // The tag passed with the index names the sheet the query belongs to:
                // "choice_voice", "dream_voice", "choice_bgm" or "dream_bgm". The same index under
                // another tag is a separate query.
                Object uri2 = channel.isLoadingFor(selection, "choice_voice");

                return uri2;

            case 3:
                int selection3 = (Integer)obj;
                AudioPlayer player3 = (AudioPlayer) exec.target;
                Object self3 = player3.isPlayingFor(selection3, "choice_voice");

                return self3;

            case 4:
                // In the register kinds, obj is an Action, not an Integer. Passing an index here
                // fails the cast.
                functions.Action helper4 = (functions.Action)obj;

                AudioPlayer client = (AudioPlayer) exec.target;
                Object stale = client.register(helper4);

                return stale;

            case 5:
                int selectedIndex2 = (Integer)obj;

                MainActivity activity2 = ((MainPrivacyController)exec.aux).activity;
                // Kind 5 delegates to the static MainActivity.playDreamVoice with the privacy
                // controller's activity. Kind 13 does the same with playDreamBgm.
                Object helper2 = MainActivity.playDreamVoice(activity2, selectedIndex2);

                return helper2;

            case 6:
                int selectedIndex3 = (Integer)obj;
                AudioPlayer path = (AudioPlayer) exec.target;
                Object delta5 = path.isLoadingFor(selectedIndex3, "dream_voice");

                return delta5;

            case 7:
                int selectedIndex5 = (Integer)obj;
                AudioPlayer second = (AudioPlayer) exec.target;
                Object handle = second.isPlayingFor(selectedIndex5, "dream_voice");

                return handle;

            case 8:
                functions.Action helper5 = (functions.Action)obj;
                AudioPlayer processor5 = (AudioPlayer) exec.target;
                Object duration5 = processor5.register(helper5);

                return duration5;

            case 9:
                final int selectedIndex4 = (Integer)obj;
                t_2 exporter4 = ((MainPrivacyController)exec.aux).activity.routineChoiceController;

                if (exporter4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("routineChoiceController");

                    throw null;
                } else {
                    // Kind 9 looks up ChoiceRegistry.presets at the row index, so the index must
                    // be within that list's bounds. The controller's c field must hold an
                    // AudioPlayer.
                    BgmEntry result4 = (BgmEntry)ChoiceRegistry.presets.get(selectedIndex4);

                    AudioPlayer view4 = (AudioPlayer) exporter4.c;
                    BgmTrack workflow4 = result4.audioSource;
                    RoutineChoiceFunction request4 = new RoutineChoiceFunction(exporter4, 4);

                    CacheConfig cache4 = new CacheConfig(3);


                    // togglePreview receives the "choice_bgm" tag, the index, the entry's audio
                    // source, a CacheConfig built with 3 and a RoutineChoiceFunction wrapping the
                    // controller with 4. Its result goes straight back to the sheet.
                    Object header4 = view4.togglePreview("choice_bgm", selectedIndex4, workflow4, cache4, request4);

                    return header4;

                }
            case 10:
                int targetPosition = (Integer)obj;
                AudioPlayer id6 = (AudioPlayer) exec.target;
                Object image6 = id6.isLoadingFor(targetPosition, "choice_bgm");

                return image6;

            case 11:
                int targetPosition2 = (Integer)obj;
                AudioPlayer log7 = (AudioPlayer) exec.target;
                Object glyph = log7.isPlayingFor(targetPosition2, "choice_bgm");

                return glyph;

            case 12:
                functions.Action r = (functions.Action)obj;
                AudioPlayer uri7 = (AudioPlayer) exec.target;
                Object channel7 = uri7.register(r);

                return channel7;

            case 13:
                int targetPosition3 = (Integer)obj;
                MainActivity activity3 = ((MainPrivacyController)exec.aux).activity;
                Object helper3 = MainActivity.playDreamBgm(activity3, targetPosition3);

                return helper3;

            case 14:
                int targetPosition4 = (Integer)obj;
                AudioPlayer support8 = (AudioPlayer) exec.target;
                Object action8 = support8.isLoadingFor(targetPosition4, "dream_bgm");

                return action8;

            case 15:
                int targetPosition5 = (Integer)obj;
                AudioPlayer processor8 = (AudioPlayer) exec.target;
                Object duration8 = processor8.isPlayingFor(targetPosition5, "dream_bgm");

                return duration8;

            default:
                // The default branch covers kind 16 and any other value, registering the Action
                // like kinds 4, 8 and 12. SwitchClickListener itself only builds kinds 0 to 8.
                functions.Action app9case8 = (functions.Action)obj;
                AudioPlayer query9 = (AudioPlayer) exec.target;
                Object link9 = query9.register(app9case8);

                return link9;
        }
    }

}
