/*
 * Opens a sound choice sheet: indexes 0 and 1 list VoicePreset items under one title, 2 and the
 * default list BgmEntry items under another. Each item becomes a product entry from its name,
 * description and commerceBinding with listener attached. The sheet also gets a
 * DreamPickerCallback for the pick, four DreamSoundSelector hooks and a DreamMainRefreshAction
 * that closes the preview. The indexes handed to these helpers must stay in step: the four
 * selector indexes form one block of the voice or BGM group, and the callback index decides
 * whether a pick redraws the dream page or only the config labels.
 */
package app.dream2;

import android.view.View;

import app.chunking.ListUtils;
import app.config.ClipEntry;
import app.morning.MorningHub;
import app.playback.PreparationHelper;
import app.review.ShareSettingsStore;
import app.voice.BgmEntry;
import app.voice.VoicePreset;
import cn.alravio.chenhua.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class DreamSoundPickerClickListener implements View.OnClickListener {
    public final int index;
    public final DreamPageController host;

    public final List items;

    public final int count;
    /**
     * Attached to every product entry built by createProductItem; this class never calls it
     * directly.
     */
    public final MorningHub listener;
    public final ShareSettingsStore repo;
    public final ClipEntry callback;

    public DreamSoundPickerClickListener(DreamPageController host, List items, int count, MorningHub listener, ShareSettingsStore repo, ClipEntry callback, int index) {
        this.index = index;
        this.host = host;
        this.items = items;
        this.count = count;
        this.listener = listener;
        this.repo = repo;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: {
                DreamPageController controller = host;
                // Inside each case host is the MainActivity, shadowing the field of the same name
                // that holds the controller.
                MainActivity host = controller.activity;
                List items = this.items;
                ArrayList productItems = new ArrayList(ListUtils.collectionSizeOrDefault(items));
                for (VoicePreset item : (List<VoicePreset>) items) {
                    productItems.add(DreamPageController.createProductItem(item.name, item.description, item.commerceBinding, this.listener));
                }
                // Callback 3 starts a voice purchase whose save refreshes only the config labels.
                DreamPickerCallback onSelected = new DreamPickerCallback(controller, items, this.repo, this.callback, 3);
                // By their code the four selectors in turn play a voice preview, answer
                // isLoadingFor, answer isPlayingFor and register an Action, all under the
                // dream_voice key.
                DreamSoundSelector playPreview = new DreamSoundSelector(controller, 8);
                DreamSoundSelector getValue = new DreamSoundSelector(controller, 9);
                DreamSoundSelector getLabel = new DreamSoundSelector(controller, 10);
                DreamSoundSelector isSelected = new DreamSoundSelector(controller, 11);
                DreamMainRefreshAction onPreviewOpen = new DreamMainRefreshAction(controller, 2);
                PreparationHelper.showChoiceSheet(host, "晚梦声音", productItems, count, onSelected, playPreview, getValue, getLabel, isSelected, onPreviewOpen);
                break;
            }
            case 1: {
                DreamPageController controller = host;
                MainActivity host = controller.activity;
                List items = this.items;
                ArrayList productItems = new ArrayList(ListUtils.collectionSizeOrDefault(items));
                for (VoicePreset item : (List<VoicePreset>) items) {
                    productItems.add(DreamPageController.createProductItem(item.name, item.description, item.commerceBinding, this.listener));
                }
                // Callback 2 differs from case 0 in that the purchased voice redraws the whole
                // dream page; selectors 4 to 7 act like 8 to 11.
                DreamPickerCallback onSelected = new DreamPickerCallback(controller, items, this.repo, this.callback, 2);
                DreamSoundSelector playPreview = new DreamSoundSelector(controller, 4);
                DreamSoundSelector getValue = new DreamSoundSelector(controller, 5);
                DreamSoundSelector getLabel = new DreamSoundSelector(controller, 6);
                DreamSoundSelector isSelected = new DreamSoundSelector(controller, 7);
                DreamMainRefreshAction onPreviewOpen = new DreamMainRefreshAction(controller, 1);
                PreparationHelper.showChoiceSheet(host, "晚梦声音", productItems, count, onSelected, playPreview, getValue, getLabel, isSelected, onPreviewOpen);
                break;
            }
            case 2: {
                DreamPageController controller = host;
                MainActivity host = controller.activity;
                List items = this.items;
                ArrayList productItems = new ArrayList(ListUtils.collectionSizeOrDefault(items));
                for (BgmEntry item : (List<BgmEntry>) items) {
                    productItems.add(DreamPageController.createProductItem(item.name, item.description, item.commerceBinding, this.listener));
                }
                // Callback 4 buys the BGM entry, previews it, then saves and refreshes the config
                // labels; selectors 12 to 15 use the dream_bgm key.
                DreamPickerCallback onSelected = new DreamPickerCallback(controller, items, this.repo, this.callback, 4);
                DreamSoundSelector playPreview = new DreamSoundSelector(controller, 12);
                DreamSoundSelector getValue = new DreamSoundSelector(controller, 13);
                DreamSoundSelector getLabel = new DreamSoundSelector(controller, 14);
                DreamSoundSelector isSelected = new DreamSoundSelector(controller, 15);
                DreamMainRefreshAction onPreviewOpen = new DreamMainRefreshAction(controller, 3);
                PreparationHelper.showChoiceSheet(host, "背景音乐", productItems, count, onSelected, playPreview, getValue, getLabel, isSelected, onPreviewOpen);
                break;
            }
            default: {
                DreamPageController controller = host;
                MainActivity host = controller.activity;
                List items = this.items;
                ArrayList productItems = new ArrayList(ListUtils.collectionSizeOrDefault(items));
                for (BgmEntry item : (List<BgmEntry>) items) {
                    productItems.add(DreamPageController.createProductItem(item.name, item.description, item.commerceBinding, this.listener));
                }
                // Callback 0 follows the same preview-then-save path but redraws the dream page;
                // selectors 0 to 3 repeat 12 to 15.
                DreamPickerCallback onSelected = new DreamPickerCallback(controller, items, this.repo, this.callback, 0);
                DreamSoundSelector playPreview = new DreamSoundSelector(controller, 0);
                DreamSoundSelector getValue = new DreamSoundSelector(controller, 1);
                DreamSoundSelector getLabel = new DreamSoundSelector(controller, 2);
                DreamSoundSelector isSelected = new DreamSoundSelector(controller, 3);
                DreamMainRefreshAction onPreviewOpen = new DreamMainRefreshAction(controller, 0);
                PreparationHelper.showChoiceSheet(host, "背景音乐", productItems, count, onSelected, playPreview, getValue, getLabel, isSelected, onPreviewOpen);
                break;
            }
        }
    }
}
