/*
 * Handles two voice actions from the entitlement detail screen: kind 0 toggles playback of the
 * preset's preview source through the screen's AudioPlayer, and any other kind opens MainActivity
 * at a content-settings section.
 */
package app.playback;

import android.content.Intent;

import cn.alravio.chenhua.CommerceEntitlementDetailActivity;
import cn.alravio.chenhua.MainActivity;

import media.cache.AudioPlayer;
import app.voice.VoicePreset;

public final class EntitlementVoiceAction implements functions.Action {
    public final int kind;
    public final CommerceEntitlementDetailActivity activity;
    public final VoicePreset request;

    public EntitlementVoiceAction(CommerceEntitlementDetailActivity commerceEntitlementDetailActivity, VoicePreset voiceOption, int kind) {
        this.kind = kind;
        this.activity = commerceEntitlementDetailActivity;
        this.request = voiceOption;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        VoicePreset voicePreview = this.request;
        CommerceEntitlementDetailActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    int stability = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    // EntitlementStep kind 2 and EntitlementPreviewErrorHandler kind 1 are the
                    // callbacks handed to togglePreview. The preset must be non-null here since
                    // previewSource is read directly.
                    return ((AudioPlayer) activity.playerValue.getValue()).togglePreview("commerce-voice", 0, voicePreview.previewSource, new EntitlementStep(activity, 2), new EntitlementPreviewErrorHandler(activity, 1));
                }
            default:
                {
                    int stability = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    // A non-null preset selects the dream_voice section and a null one the voice
                    // section, so this kind may be built without a preset.
                    String k = voicePreview != null ? "dream_voice" : "voice";
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(603979776);
                    intent.putExtra("open_content_settings", k);
                    activity.startActivity(intent);
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
