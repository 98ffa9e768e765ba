/*
 * Answers the sound-sheet hooks for the dream voice and dream BGM lists, with index choosing both
 * the list and the hook. Indexes 0 to 3 and 12 to 15 serve dream_bgm, and 4 to 11 serve
 * dream_voice. Within each block of four the steps are: play a preview for the position, report
 * isLoadingFor, report isPlayingFor, and register the given Action with host.settings.
 */
package app.dream2;

import functions.Action;
import functions.Mapper;
import cn.alravio.chenhua.MainActivity;

public final class DreamSoundSelector implements Mapper {
    public final int index;
    public final DreamPageController host;

    public DreamSoundSelector(DreamPageController host, int index) {
        this.index = index;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        // The first three steps of a block expect obj to be an Integer position and the fourth an
        // Action; any index below 0 or above 14 falls to the register branch, so a mismatched
        // index fails with ClassCastException.
        switch (this.index) {
            case 0:
                return MainActivity.playDreamBgm(host.host.activity, ((Integer) obj).intValue());
            case 1:
                return host.settings.isLoadingFor(((Integer) obj).intValue(), "dream_bgm");
            case 2:
                return host.settings.isPlayingFor(((Integer) obj).intValue(), "dream_bgm");
            case 3:
                Action action = (Action) obj;
                return host.settings.register(action);
            case 4:
                return MainActivity.playDreamVoice(host.host.activity, ((Integer) obj).intValue());
            case 5:
                return host.settings.isLoadingFor(((Integer) obj).intValue(), "dream_voice");
            case 6:
                return host.settings.isPlayingFor(((Integer) obj).intValue(), "dream_voice");
            case 7:
                Action action2 = (Action) obj;
                return host.settings.register(action2);
            case 8:
                return MainActivity.playDreamVoice(host.host.activity, ((Integer) obj).intValue());
            case 9:
                return host.settings.isLoadingFor(((Integer) obj).intValue(), "dream_voice");
            case 10:
                return host.settings.isPlayingFor(((Integer) obj).intValue(), "dream_voice");
            case 11:
                Action action3 = (Action) obj;
                return host.settings.register(action3);
            case 12:
                return MainActivity.playDreamBgm(host.host.activity, ((Integer) obj).intValue());
            case 13:
                return host.settings.isLoadingFor(((Integer) obj).intValue(), "dream_bgm");
            case 14:
                return host.settings.isPlayingFor(((Integer) obj).intValue(), "dream_bgm");
            default:
                Action action4 = (Action) obj;
                return host.settings.register(action4);
        }
    }
}
