/*
 * Shows the detail screen for a single owned commerce right and offers actions to preview or apply
 * it. onLoadContent rebuilds the rights list from the success snapshot and finds the entry whose
 * code and category match the values held by codeValue and categoryValue. It then adds, in order,
 * a header card, a preview section, a usage row, and a block that depends on the category. Voice,
 * share-card, BGM and theme rights each look up their local catalog entry, check whether it is
 * already applied in saved settings, and add apply buttons that are disabled when it is. onDestroy
 * stops the AudioPlayer held in playerValue.
 */
package cn.alravio.chenhua;

import app.briefing.DispatchAction;
import app.chunking.ListUtils;
import commerce.Category;
import commerce.CommerceAccessUi;
import commerce.CommerceArtworkPalette;
import commerce.CommerceLabels;
import commerce.CommercePresentation;
import commerce.CommerceRightsBuilder;
import commerce.CommerceStatusUi;
import commerce.CommerceSuccess;
import commerce.PresentationCatalog;
import commerce.RightUi;
import app.config.ClipEntry;
import app.effect.CommerceViewBuilder;
import support.AppUtils;
import media.cache.AudioPlayer;
import app.morning.MorningHub;
import app.playback.ChenhuaThemes;
import app.playback.EntitlementActionHandler;
import app.playback.EntitlementActionTask;
import app.playback.EntitlementStep;
import app.playback.EntitlementVoiceAction;
import app.playback.ThemeCardView;
import androidx.core.content.ContextCompat;
import app.review.ReviewKind;
import app.review.ReviewShareCardStyle;
import app.review.ShareCardStyles;
import app.review.ShareSettingsStore;
import app.review.TaskAction;
import app.text.StringUtils;
import app.tuple.LazyValue;
import app.tuple.Pair;
import app.voice.BgmEntry;
import app.voice.BgmTrack;
import app.voice.ChoiceRegistry;
import app.voice.DreamBgmCatalog;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * Inherits the page frame from CommerceBaseActivity: content layout, view builder, footer slots
 * and the load and resume hooks overridden below.
 */
public final class CommerceEntitlementDetailActivity extends CommerceBaseActivity {

    /**
     * Public constant that nothing in this class reads.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds the most recent preview-play button created by the voice or BGM branch, so it can be
     * reached after the page is built; it stays null for other categories.
     */
    public MaterialButton previewButton;
    public final int titleRes = R.string.commerce_rights_item_detail_title;
    public final boolean resumeReload = true;
    /**
     * Supplies the content code of the right to show; onLoadContent casts its value to String.
     */
    public final LazyValue codeValue;
    /**
     * Supplies the category of the right; onLoadContent reads it three times and casts it to
     * Category each time.
     */
    public final LazyValue categoryValue;
    /**
     * Supplies the AudioPlayer that onDestroy stops.
     */
    public final LazyValue playerValue;

    /**
     * Each LazyValue wraps an EntitlementStep that is bound to this activity and given a selector
     * number (0, 3 or 4), so each field resolves its own value.
     */
    public CommerceEntitlementDetailActivity() {
        codeValue = new LazyValue(new EntitlementStep(this, 0));
        categoryValue = new LazyValue(new EntitlementStep(this, 3));
        playerValue = new LazyValue(new EntitlementStep(this, 4));
    }

    /**
     * Runs once per successful load, and again on resume because shouldReloadOnResume returns
     * true. It returns early, after adding a notice block, when no right matches or when the
     * category's catalog has no entry for the code.
     */
    @Override
    public final void onLoadContent(CommerceSuccess success) {
        // The rights are rebuilt from the snapshot on every call instead of being cached, so a
        // reload reflects the latest server state.
        Iterator it = CommerceRightsBuilder.INSTANCE.buildItems(success.snapshot).iterator();
        RightUi right = null;
        while (it.hasNext()) {
            RightUi candidateRight = (RightUi) it.next();
            // A right matches only when both its code and its category equal the requested ones;
            // the first match ends the search.
            if (StringUtils.areEqual(candidateRight.access.code, (String) codeValue.getValue()) && candidateRight.category == (Category) categoryValue.getValue()) {
                right = candidateRight;
                break;
            }
        }
        // No match means the snapshot does not include this right, so only the unavailable notice
        // is shown and no header or actions are built.
        if (right == null) {
            getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_server_fact_unavailable_title), getString(R.string.commerce_server_fact_unavailable_detail), null, null));
            return;
        }
        CommerceAccessUi access = right.access;
        String code = access.code;
        // The presentation supplies the palette accent and artwork resource used by every section
        // below.
        CommercePresentation presentation = PresentationCatalog.styleForType((Category) categoryValue.getValue(), code);
        ViewGroup contentLayout = getContentLayout();
        CommerceViewBuilder uiBuilder = getUiBuilder();
        int i;
        // Picks the section heading by category ordinal: 0 voice, 1 share card, 2 BGM, 3 theme, 4
        // other, 5 service. Any other ordinal reaches throwNoWhenBranchMatched.
        switch (((Category) categoryValue.getValue()).ordinal()) {
            case 0:
                i = R.string.commerce_rights_voice_title;
                break;
            case 1:
                i = R.string.commerce_rights_share_card_title;
                break;
            case 2:
                i = R.string.commerce_rights_bgm_title;
                break;
            case 3:
                i = R.string.commerce_rights_theme_title;
                break;
            case 4:
                i = R.string.commerce_rights_other_title;
                break;
            case 5:
                i = R.string.commerce_rights_service_title;
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return;
        }
        String string = getString(i);
        // The normalized title is used both as the large name text and as the prefix of the
        // fallback card's content description.
        String normalizeName = PresentationCatalog.normalizeName(access.title);
        // This detail text is the same for every right, whatever the status chip shows.
        String string2 = getString(R.string.commerce_rights_item_owned_detail);
        CommerceStatusUi commerceStatusUi = access.status;
        CommerceArtworkPalette palette = presentation.palette;
        // The builder's activity is used as the Context for the header views and for looking up
        // colors.
        CommerceBaseActivity activity = (CommerceBaseActivity) uiBuilder.activity;
        LinearLayout layout = new LinearLayout(activity);
        // Orientation 1 is LinearLayout.VERTICAL, so the artwork, heading, name row and detail
        // text stack from top to bottom.
        layout.setOrientation(1);
        LinearLayout artworkHeader;
        // The artwork header is attempted only when a code exists; a null code, or a null result
        // from createArtworkHeader, leads to the preview card below.
        if (code != null) {
            artworkHeader = uiBuilder.createArtworkHeader(code, presentation.artworkRes);
        } else {
            artworkHeader = null;
        }
        if (artworkHeader != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
            layout.addView(artworkHeader, new LinearLayout.LayoutParams(-1, -2));
        } else {
            // No artwork for this code: fall back to a full preview card
            ThemeCardView card = new ThemeCardView(layout.getContext());
            card.setCardData(presentation, 0);
            card.setContentDescription(normalizeName + " "
                    + card.getContext().getString(R.string.commerce_product_full_preview));
            // The fallback card is full width with a fixed height of 194 dp converted through the
            // builder.
            layout.addView(card, new LinearLayout.LayoutParams(-1, uiBuilder.dp(194)));
        }
        TextView title = new TextView(layout.getContext());
        title.setText(string);
        title.setTextSize(11.5F);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        title.setTypeface(typeface);
        title.setIncludeFontPadding(false);
        // The small heading is tinted with the presentation's accent color, tying it to the
        // artwork palette.
        title.setTextColor(palette.accent);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = uiBuilder.dp(16);
        layout.addView(title, params);
        LinearLayout row = new LinearLayout(layout.getContext());
        // Orientation 0 is horizontal and gravity 16 is CENTER_VERTICAL, so the name and status
        // chip sit side by side and centered vertically.
        row.setOrientation(0);
        row.setGravity(16);
        TextView nameView = new TextView(row.getContext());
        nameView.setText(normalizeName);
        nameView.setTextSize(24.0F);
        nameView.setTypeface(typeface);
        nameView.setIncludeFontPadding(false);
        nameView.setMaxLines(3);
        nameView.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        // Width 0 with weight 1 lets the name take all space the chip leaves; with up to 3 lines,
        // a long name wraps instead of pushing the chip off screen.
        row.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView statusChip = uiBuilder.createStatusChip(commerceStatusUi);
        ViewGroup.MarginLayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
        // The start margin, rather than a left margin, keeps the 10 dp gap correct in
        // right-to-left layouts.
        chipParams.setMarginStart(uiBuilder.dp(10));
        row.addView(statusChip, chipParams);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
        params2.topMargin = uiBuilder.dp(8);
        layout.addView(row, params2);
        TextView detailView = new TextView(layout.getContext());
        detailView.setText(string2);
        detailView.setTextSize(14.0F);
        detailView.setLineSpacing(0.0F, 1.2F);
        detailView.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(-1, -2);
        params3.topMargin = uiBuilder.dp(8);
        layout.addView(detailView, params3);
        // The whole header block is added as one child of the content layout.
        contentLayout.addView(layout);
        ViewGroup contentLayout2 = getContentLayout();
        CommerceViewBuilder uiBuilder2 = getUiBuilder();
        String string3 = getString(R.string.commerce_rights_item_preview_section);
        contentLayout2.addView(uiBuilder2.createSerifTitle(24, string3));
        // The three-cell preview row is driven only by the presentation, so it renders the same
        // for every category.
        getContentLayout().addView(getUiBuilder().createThreeCellRow(presentation));
        ViewGroup contentLayout3 = getContentLayout();
        CommerceViewBuilder uiBuilder3 = getUiBuilder();
        String string4 = getString(R.string.commerce_rights_item_usage_section);
        contentLayout3.addView(uiBuilder3.createSerifTitle(24, string4));
        ViewGroup contentLayout4 = getContentLayout();
        CommerceViewBuilder uiBuilder4 = getUiBuilder();
        // The same string serves as the row label and as the fallback summary when accessSummary
        // is blank.
        String string5 = getString(R.string.commerce_rights_account_available);
        String accessSummary = CommerceLabels.accessSummary(this, access);
        if (StringUtils.isBlank(accessSummary)) {
            accessSummary = getString(R.string.commerce_rights_account_available);
        }
        contentLayout4.addView(uiBuilder4.createIconRow(R.drawable.ic_commerce_shield_check_24, string5, accessSummary, palette.accent, 0));
        // The second switch on the same ordinal adds the category-specific usage state and
        // actions; categories 4 and 5 stop after the shared sections.
        switch (((Category) categoryValue.getValue()).ordinal()) {
            case 0:
                // The morning preset catalog is searched first, then the dream catalog. Both are
                // searched, because either one or both may bind this content code.
                Iterator presetIt = VoicePresetCatalog.PRESETS.iterator();
                VoicePreset morningVoice = null;
                while (presetIt.hasNext()) {
                    VoicePreset preset = (VoicePreset) presetIt.next();
                    if (preset.commerceBinding.contentCode.equals(code)) {
                        morningVoice = preset;
                        break;
                    }
                }
                Iterator dreamPresetIt = PreviewItemA.VOICE_PRESETS.iterator();
                VoicePreset dreamVoice = null;
                while (dreamPresetIt.hasNext()) {
                    VoicePreset preset2 = (VoicePreset) dreamPresetIt.next();
                    if (preset2.commerceBinding.contentCode.equals(code)) {
                        dreamVoice = preset2;
                        break;
                    }
                }
                // When both catalogs bind the code, the morning preset is the one previewed.
                VoicePreset voice = morningVoice != null ? morningVoice : dreamVoice;
                // A right with no local voice preset has not been synced to the app yet, so a
                // pending-sync notice replaces the actions.
                if (voice == null) {
                    getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_rights_voice_title), getString(R.string.commerce_rights_content_pending_sync), null, null));
                    return;
                }
                // The preview action for the chosen voice is wrapped in a DispatchAction, together
                // with this activity, before it becomes the click handler.
                EntitlementVoiceAction previewAction = new EntitlementVoiceAction(this, voice, 0);
                CommerceViewBuilder uiBuilder5 = getUiBuilder();
                String string6 = getString(R.string.commerce_rights_preview_play);
                MaterialButton createSecondaryButton = uiBuilder5.createSecondaryButton(string6, new DispatchAction(previewAction, 15, this));
                previewButton = createSecondaryButton;
                getContentLayout().addView(createSecondaryButton);
                boolean isApplied;
                // Once a dream preset exists, the applied check and the button label refer to the
                // dream setting, even if a morning preset also matches.
                if (dreamVoice != null) {
                    String configJson = getSharedPreferences("chenhua_dream_config", 0).getString("config_json", null);
                    ClipEntry config;
                    // A missing or unparsable stored config is replaced by a default ClipEntry, so
                    // the voice comparison always has a value to read.
                    if (configJson == null || (config = AppUtils.parseVoiceConfig(configJson)) == null) {
                        config = new ClipEntry("dream_murmur", "sunday_floorboards", "night_intention", 10, 180, 0L);
                    }
                    isApplied = config.voiceId.equals(dreamVoice.id);
                } else {
                    // In this branch dreamVoice is null and voice was non-null, so morningVoice is
                    // set and its id is compared with the saved morning voice.
                    isApplied = StringUtils.areEqual(new MorningHub(this, 17).loadMorningConfig().voiceId, morningVoice != null ? morningVoice.id : null);
                }
                CommerceViewBuilder uiBuilder6 = getUiBuilder();
                // An applied voice shows the applied label; otherwise the label names the dream or
                // morning target, chosen by the same dreamVoice test used above.
                String string7 = getString(isApplied ? R.string.commerce_rights_voice_applied : dreamVoice != null ? R.string.commerce_rights_voice_apply_dream : R.string.commerce_rights_voice_apply_morning);
                View createPrimaryButton = uiBuilder6.createPrimaryButton(string7, new TaskAction(dreamVoice, this, morningVoice, 13));
                // The apply button stays disabled once the voice is in use, so it cannot be
                // applied twice.
                createPrimaryButton.setEnabled(!isApplied);
                CommerceViewBuilder uiBuilder7 = getUiBuilder();
                String string8 = getString(R.string.commerce_rights_open_voice_settings);
                setFooterViews(createPrimaryButton, uiBuilder7.createSecondaryButton(string8, new EntitlementVoiceAction(this, dreamVoice, 1)));
                return;
            case 1:
                // Share-card rights map to a style by content code; the first style with an equal
                // code is used.
                Iterator styleIt = ShareCardStyles.STYLES.iterator();
                ReviewShareCardStyle shareStyle = null;
                while (styleIt.hasNext()) {
                    ReviewShareCardStyle style = (ReviewShareCardStyle) styleIt.next();
                    if (StringUtils.areEqual(style.contentCode, code)) {
                        shareStyle = style;
                        break;
                    }
                }
                if (shareStyle == null) {
                    getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_rights_item_usage_section), getString(R.string.commerce_rights_content_pending_sync), null, null));
                    return;
                }
                String styleId = shareStyle.styleId;
                // One store instance is shared by the state checks and by both button handlers, so
                // all of them read and write the same settings.
                ShareSettingsStore store = new ShareSettingsStore(this, 0);
                // The morning and dream screens keep separate style ids, so the style can be
                // selected on one, both, or neither.
                boolean isMorningSelected = StringUtils.areEqual(store.loadStyleId(ReviewKind.MORNING), styleId);
                boolean isDreamSelected = StringUtils.areEqual(store.loadStyleId(ReviewKind.DREAM), styleId);
                ViewGroup contentLayout5 = getContentLayout();
                CommerceViewBuilder uiBuilder8 = getUiBuilder();
                String string9 = getString(R.string.commerce_moment_morning_home);
                String string10 = getString(isMorningSelected ? R.string.commerce_rights_share_applied_morning : R.string.commerce_rights_not_applied);
                Pair pair = new Pair(string9, string10);
                String string11 = getString(R.string.commerce_moment_dream_screen);
                Pair[] pairArr = new Pair[2];
                pairArr[0] = pair;
                String string12 = getString(isDreamSelected ? R.string.commerce_rights_share_applied_dream : R.string.commerce_rights_not_applied);
                pairArr[1] = new Pair(string11, string12);
                // The info strip lists two rows, one per screen, each showing whether this style
                // is applied there.
                contentLayout5.addView(uiBuilder8.createInfoStrip(ListUtils.listOf(pairArr)));
                CommerceViewBuilder uiBuilder9 = getUiBuilder();
                String string13 = getString(isMorningSelected ? R.string.commerce_rights_share_morning_selected_short : R.string.commerce_rights_share_morning_action_short);
                // Handler modes 0 and 1 go with the morning and dream buttons; each button is
                // disabled when its screen already uses this style.
                View createPrimaryButton2 = uiBuilder9.createPrimaryButton(string13, new EntitlementActionHandler(store, shareStyle, this, 0));
                createPrimaryButton2.setEnabled(!isMorningSelected);
                CommerceViewBuilder uiBuilder10 = getUiBuilder();
                String string14 = getString(isDreamSelected ? R.string.commerce_rights_share_dream_selected_short : R.string.commerce_rights_share_dream_action_short);
                MaterialButton createSecondaryButton2 = uiBuilder10.createSecondaryButton(string14, new EntitlementActionHandler(store, shareStyle, this, 1));
                createSecondaryButton2.setEnabled(!isDreamSelected);
                LinearLayout row2 = new LinearLayout(this);
                row2.setOrientation(0);
                row2.setGravity(16);
                row2.addView(createPrimaryButton2, new LinearLayout.LayoutParams(0, -2, 1.0F));
                ViewGroup.MarginLayoutParams params5 = new LinearLayout.LayoutParams(0, -2, 1.0F);
                // Density turns dp into pixels; at density 2.0 the 8 dp gap becomes 16 px. The int
                // cast truncates any fraction.
                params5.setMarginStart((int) (8.0F * row2.getResources().getDisplayMetrics().density));
                row2.addView(createSecondaryButton2, params5);
                // A minimum height of 56 dp, for example 168 px at density 3.0, is set on the
                // dream button only.
                createSecondaryButton2.setMinHeight((int) (56.0F * getResources().getDisplayMetrics().density));
                // Both buttons share one footer row, each with weight 1, so they split the width
                // equally.
                setFooterViews(row2);
                return;
            case 2:
                // BGM entries are searched in the morning presets and in the dream list, as in the
                // voice branch.
                Iterator entryIt = ChoiceRegistry.presets.iterator();
                BgmEntry morningEntry = null;
                while (entryIt.hasNext()) {
                    BgmEntry entry = (BgmEntry) entryIt.next();
                    if (entry.commerceBinding.contentCode.equals(code)) {
                        morningEntry = entry;
                        break;
                    }
                }
                ListIterator dreamEntryIt = DreamBgmCatalog.dreamBgms.listIterator(0);
                BgmEntry dreamEntry = null;
                while (dreamEntryIt.hasNext()) {
                    BgmEntry entry2 = (BgmEntry) dreamEntryIt.next();
                    if (entry2.commerceBinding.contentCode.equals(code)) {
                        dreamEntry = entry2;
                        break;
                    }
                }
                // The morning entry's audio source is preferred for preview; the dream entry's is
                // used only when no morning entry matches.
                BgmTrack track = morningEntry != null ? morningEntry.audioSource : dreamEntry != null ? dreamEntry.audioSource : null;
                if (track == null) {
                    getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_rights_bgm_title), getString(R.string.commerce_rights_content_pending_sync), null, null));
                    return;
                }
                // The preview task carries the track and is wrapped in a DispatchAction, together
                // with this activity, for the button.
                DispatchAction previewTask = new DispatchAction(this, 16, track);
                CommerceViewBuilder uiBuilder11 = getUiBuilder();
                String string15 = getString(R.string.commerce_rights_preview_play);
                previewButton = uiBuilder11.createSecondaryButton(string15, new DispatchAction(previewTask, 15, this));
                getContentLayout().addView(previewButton);
                // Short-circuit evaluation skips loading the morning config when no morning entry
                // matches, and treats that case as not selected.
                boolean morningSelected = morningEntry != null && StringUtils.areEqual(new MorningHub(this, 17).loadMorningConfig().bgmId, morningEntry.id);
                boolean dreamSelected;
                if (dreamEntry != null) {
                    String dreamConfigJson = getSharedPreferences("chenhua_dream_config", 0).getString("config_json", null);
                    ClipEntry dreamConfig;
                    // The same default dream config fallback as in the voice branch applies, here
                    // comparing bgm ids.
                    if (dreamConfigJson == null || (dreamConfig = AppUtils.parseVoiceConfig(dreamConfigJson)) == null) {
                        dreamConfig = new ClipEntry("dream_murmur", "sunday_floorboards", "night_intention", 10, 180, 0L);
                    }
                    dreamSelected = dreamConfig.bgmId.equals(dreamEntry.id);
                } else {
                    dreamSelected = false;
                }
                ViewGroup contentLayout6 = getContentLayout();
                CommerceViewBuilder uiBuilder12 = getUiBuilder();
                String string16 = getString(R.string.commerce_moment_morning_home);
                String string17 = getString(morningSelected ? R.string.commerce_rights_bgm_applied : R.string.commerce_rights_not_applied);
                Pair morningPair = new Pair(string16, string17);
                String string18 = getString(R.string.commerce_moment_dream_screen);
                Pair[] pairArr2 = new Pair[2];
                pairArr2[0] = morningPair;
                String string19 = getString(dreamSelected ? R.string.commerce_rights_bgm_applied : R.string.commerce_rights_not_applied);
                pairArr2[1] = new Pair(string18, string19);
                contentLayout6.addView(uiBuilder12.createInfoStrip(ListUtils.listOf(pairArr2)));
                CommerceViewBuilder uiBuilder13 = getUiBuilder();
                String string20 = getString(morningSelected ? R.string.commerce_rights_bgm_morning_applied : R.string.commerce_rights_bgm_apply_morning);
                View primary = uiBuilder13.createPrimaryButton(string20, new EntitlementActionTask(morningEntry, this, 0));
                // Each apply button is enabled only when its entry exists and is not already
                // selected; an entry missing from one catalog disables that button.
                primary.setEnabled(morningEntry != null && !morningSelected);
                CommerceViewBuilder uiBuilder14 = getUiBuilder();
                String string21 = getString(dreamSelected ? R.string.commerce_rights_bgm_dream_applied : R.string.commerce_rights_bgm_apply_dream);
                MaterialButton secondary = uiBuilder14.createSecondaryButton(string21, new EntitlementActionTask(dreamEntry, this, 1));
                secondary.setEnabled(dreamEntry != null && !dreamSelected);
                setFooterViews(primary, secondary);
                return;
            case 3:
                // Theme rights are valid only when the code is a key of the light theme map;
                // otherwise the pending-sync notice is shown.
                ShareSettingsStore themeStore = new ShareSettingsStore(this);
                Map themes = ChenhuaThemes.lightThemes;
                if (!themes.containsKey(code)) {
                    getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_rights_item_usage_section), getString(R.string.commerce_rights_content_pending_sync), null, null));
                    return;
                }
                // Unknown or missing stored theme falls back to the default theme
                String selected = themeStore.prefs.getString("selected_theme_code", null);
                if (selected != null) {
                    if (!themes.containsKey(selected)) {
                        selected = null;
                    }
                    if (selected == null) {
                        selected = "theme.morning_default";
                    }
                } else {
                    selected = "theme.morning_default";
                }
                boolean isThemeApplied = selected.equals(code);
                CommerceViewBuilder uiBuilder15 = getUiBuilder();
                String string23 = getString(isThemeApplied ? R.string.commerce_rights_theme_applied : R.string.commerce_rights_theme_apply_action);
                // The handler receives the store and the matched right, so applying writes the
                // selected theme code that the check above reads.
                View createPrimaryButton3 = uiBuilder15.createPrimaryButton(string23, new TaskAction(themeStore, right, this, 14));
                createPrimaryButton3.setEnabled(!isThemeApplied);
                setFooterViews(createPrimaryButton3);
                return;
            case 4:
            // The other and service categories have no category-specific actions, so the page ends
            // after the shared sections.
            case 5:
                return;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return;
        }
    }

    /**
     * Supplies the page title resource held in titleRes.
     */
    @Override
    public final int getTitleRes() {
        return this.titleRes;
    }

    /**
     * Returns false even though branches above call setFooterViews.
     */
    @Override
    public final boolean hasFooter() {
        return false;
    }

    /**
     * Returning true makes the base activity reload on resume, so applied states and button
     * enablement are recomputed after the user returns from settings.
     */
    @Override
    public final boolean shouldReloadOnResume() {
        return this.resumeReload;
    }

    /**
     * Stops the player before the base teardown, so preview audio does not keep playing after the
     * page closes.
     */
    @Override
    public final void onDestroy() {
        ((AudioPlayer) playerValue.getValue()).stop();
        super.onDestroy();
    }
}
