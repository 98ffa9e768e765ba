/*
 * Opens the dream-direction choice sheet. Each ParamInfo in items becomes a ChoiceSheetItem of its
 * name and description, and count is passed to showChoiceSheet as its fourth argument. The chosen
 * position comes back to a DreamPickerCallback that stores that ParamInfo's id in the config
 * through repo.saveConfig. Index 0 uses callback index 5, which then refreshes only the config
 * labels; any other index uses callback index 1, which redraws the dream page.
 */
package app.dream2;

import android.view.View;

import app.chunking.ListUtils;
import app.config.ClipEntry;
import app.playback.ChoiceSheetItem;
import app.playback.PreparationHelper;
import app.review.ShareSettingsStore;
import app.voice.ParamInfo;
import cn.alravio.chenhua.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class DreamDirectionPickerListener implements View.OnClickListener {
    public final int index;
    public final DreamPageController host;

    public final List items;

    public final int count;
    public final ShareSettingsStore repo;
    public final ClipEntry callback;

    public DreamDirectionPickerListener(ShareSettingsStore repo, ClipEntry callback, List items, int count, DreamPageController host, int index) {
        this.index = index;
        this.host = host;
        this.items = items;
        this.count = count;
        this.repo = repo;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: {
                DreamPageController controller = host;
                MainActivity activity = controller.activity;
                List items = this.items;
                ArrayList choices = new ArrayList(ListUtils.collectionSizeOrDefault(items));
                // Each element is cast to ParamInfo, so a list holding another type fails here
                // with ClassCastException before any sheet is shown.
                for (ParamInfo item : (List<ParamInfo>) items) {
                    choices.add(new ChoiceSheetItem(item.name, item.description));
                }
                DreamPickerCallback onSelected = new DreamPickerCallback(repo, callback, items, controller, 5);
                // The trailing nulls sit where the sound pickers pass their DreamSoundSelector
                // hooks and the DreamMainRefreshAction, so this sheet has none of them.
                PreparationHelper.showChoiceSheet(activity, "梦的方向", choices, count, onSelected, null, null, null, null, null);
                break;
            }
            default: {
                DreamPageController controller = host;
                MainActivity activity = controller.activity;
                List items = this.items;
                ArrayList choices = new ArrayList(ListUtils.collectionSizeOrDefault(items));
                for (ParamInfo item : (List<ParamInfo>) items) {
                    choices.add(new ChoiceSheetItem(item.name, item.description));
                }
                DreamPickerCallback onSelected = new DreamPickerCallback(repo, callback, items, controller, 1);
                PreparationHelper.showChoiceSheet(activity, "梦的方向", choices, count, onSelected, null, null, null, null, null);
                break;
            }
        }
    }
}
