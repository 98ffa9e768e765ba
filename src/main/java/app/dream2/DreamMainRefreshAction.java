/*
 * Serves as the last callback that DreamSoundPickerClickListener gives to showChoiceSheet, one
 * instance per sound sheet with indexes 0 to 3.
 */
package app.dream2;

import functions.Action;
import kotlin.Unit;
import cn.alravio.chenhua.MainActivity;

/**
 * Every index runs the same code, which closes the media preview and returns Unit. The index
 * does not change the behaviour.
 */
public final class DreamMainRefreshAction implements Action {
    public final int index;
    /**
     * The activity is reached through host.host, the controller's nested host, not through the
     * controller's own activity field.
     */
    public final DreamPageController host;

    public DreamMainRefreshAction(DreamPageController host, int index) {
        this.index = index;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                MainActivity activity = host.host.activity;
                int i = MainActivity.DEFAULT_STATE;
                activity.closeMediaPreview();
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity activity = host.host.activity;
                int i = MainActivity.DEFAULT_STATE;
                activity.closeMediaPreview();
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity activity = host.host.activity;
                int i = MainActivity.DEFAULT_STATE;
                activity.closeMediaPreview();
                return Unit.INSTANCE;
            }
            default: {
                MainActivity activity = host.host.activity;
                int i = MainActivity.DEFAULT_STATE;
                activity.closeMediaPreview();
                return Unit.INSTANCE;
            }
        }
    }
}
