/*
 * Builds the app's legal and compliance dialogs entirely from views created in code, and also
 * matches text against a rule set loaded from assets. Every dialog starts from createDialogShell,
 * which returns a BuiltDialog. Its container then gets a title, a body (scrolling text or grouped
 * tappable rows) and a button row, and showDialog attaches the on-show listener and displays it.
 * showAboutDialog builds ComplianceSection and ComplianceEntry data from PolicyContent, maps it to
 * InfoSection and InfoRow, and passes it to showSectionsDialog, while the single-text dialogs go
 * through showTextDialog. classifyContent fills the static rules field on first use and reuses it
 * afterwards.
 */
package app.compliance;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.d0_2;
import androidx.core.widget.NestedScrollView;

import cn.alravio.chenhua.MainActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import app.chunking.ListUtils;
import app.dream.CacheConfig;
import app.dream3.CloseUtils;
import app.effect.DialogPresenter;
import app.review.ActionClickListener;
import app.review.ReviewActionListener;
import account.preferences.DialogShowListener;
import app.tuple.Pair;
import app.ui.anim.ViewAnimations;

import functions.Action;
import androidx.core.content.ContextCompat;
import app.text.StringUtils;
import java.nio.charset.StandardCharsets;
import app.dream.support.PayHelper;
import app.dream.support.CipherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class LegalDialogs {
    public static final LegalDialogs INSTANCE = new LegalDialogs();
    public static final LegalDialogs secondaryInstance = new LegalDialogs();

    /**
     * Parsed rule set shared by both instances. It stays null until the first classifyContent call
     * loads it. It is volatile so a thread that skips the lock still sees a fully built object.
     */
    public static volatile ComplianceText rules;

    /**
     * Borderless text button for a dialog's bottom row. primary only picks the accent or the
     * secondary text colour.
     */
    public static Button createActionButton(Context context, String text, boolean primary, Action onClick) {
        float density = context.getResources().getDisplayMetrics().density;
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackground(null);
        // Keeps a 48dp touch target whatever the text size; at density 3.0 this is 144px.
        button.setMinHeight((int) (48.0f * density));
        button.setTextColor(ContextCompat.getColor(context, primary ? R.color.accent_strong : R.color.text_secondary_semantic));
        button.setTextSize(14.0f);
        button.setOnClickListener(new ActionClickListener(onClick, 10));
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        // The 10dp start margin separates neighbouring buttons when createButtonRow places two
        // side by side.
        marginLayoutParams.setMarginStart((int) (10.0f * density));
        button.setLayoutParams(marginLayoutParams);
        ViewAnimations.attachPressFeedback(button, 0.985f);
        return button;
    }

    /**
     * Wraps a body text in a scroll view of fixed 300dp height, so long policy text scrolls inside
     * the dialog instead of growing it.
     */
    public static NestedScrollView createScrollableText(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        NestedScrollView scrollView = new NestedScrollView(context, null);
        // With fillViewport off, short text keeps its own height and is not stretched to the 300dp
        // viewport.
        scrollView.setFillViewport(false);
        scrollView.setNestedScrollingEnabled(true);
        // Mode 2 is View.OVER_SCROLL_NEVER, which suppresses the overscroll glow at the ends.
        scrollView.setOverScrollMode(2);
        float textDensity = context.getResources().getDisplayMetrics().density;
        TextView body = new TextView(context);
        body.setText(text);
        body.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_semantic));
        body.setTextSize(13.5f);
        body.setLineSpacing(3.0f * textDensity, 1.0f);
        int horizontalPadding = (int) (20.0f * textDensity);
        // Padding is horizontal and bottom only; the title above already supplies a 10dp bottom
        // gap.
        body.setPadding(horizontalPadding, 0, horizontalPadding, (int) (10.0f * textDensity));
        scrollView.addView(body, new FrameLayout.LayoutParams(-1, -2));
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (300.0f * density)));
        return scrollView;
    }

    /**
     * Builds the cancelable dialog frame: a vertical container inside a rounded, flat card that
     * becomes the dialog content. All three are returned together so callers can add views to
     * container and still reach the dialog.
     */
    public static BuiltDialog createDialogShell(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        DialogPresenter sheet = new DialogPresenter(context);
        sheet.setCancelable(true);
        // Tapping outside the card dismisses the dialog as well as the back key.
        sheet.setCanceledOnTouchOutside(true);
        LinearLayout dialogContainer = new LinearLayout(context);
        dialogContainer.setOrientation(1);
        dialogContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_surface));
        dialogContainer.setPadding(0, (int) (18.0f * density), 0, (int) (28.0f * density));
        MaterialCardView card = new MaterialCardView(context, null);
        card.setRadius(16.0f * density);
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bg_surface));
        card.setStrokeWidth(0);
        card.setCardElevation(0.0f);
        // The container's own background matches the card colour, so the 16dp rounded corners come
        // from the card alone.
        card.addView(dialogContainer);
        sheet.setContentView(card);
        return new BuiltDialog(sheet, dialogContainer, card);
    }

    // Bit 8 of defaults drops the secondary label, bit 16 its action.
    public static LinearLayout createButtonRow(LegalDialogs legalDialogs, Context context, String primary, Action onPrimary, String secondary, Action onSecondary, int defaults) {
        // Example: every caller here passes 120 (64+32+16+8), so both bits are set and only the
        // primary button is built, whatever secondary arguments are given.
        if ((defaults & 8) != 0) {
            secondary = null;
        }
        if ((defaults & 16) != 0) {
            onSecondary = null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        // 8388613 is Gravity.END, which pushes the buttons to the trailing edge.
        row.setGravity(8388613);
        int horizontalPadding = (int) (20.0f * density);
        row.setPadding(horizontalPadding, (int) (4.0f * density), horizontalPadding, 0);
        if (secondary != null) {
            // A secondary label with no action falls back to a new CacheConfig(3) action; the
            // secondary button is added first so it sits before the primary one.
            row.addView(createActionButton(context, secondary, false, onSecondary == null ? new CacheConfig(3) : onSecondary));
        }
        row.addView(createActionButton(context, primary, true, onPrimary));
        return row;
    }

    /**
     * Outlined or filled rounded MaterialButton. Zero insets make the drawn shape match the view
     * bounds.
     */
    public static MaterialButton createMaterialButton(MainActivity activity, String label, boolean filled, Action onClick) {
        float density = activity.getResources().getDisplayMetrics().density;
        int[] enabledState = {android.R.attr.state_enabled};
        int[] defaultState = new int[0];
        MaterialButton button = new MaterialButton(activity, null);
        button.setText(label);
        button.setAllCaps(false);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setCornerRadius((int) (16.0f * density));
        button.setTextSize(14.0f);
        if (filled) {
            // ColorStateList picks the first matching state spec, and the empty spec matches
            // anything. So the enabled colour must come first, or it would never be chosen;
            // disabled buttons fall through to the raised surface colour.
            button.setBackgroundTintList(new ColorStateList(new int[][]{enabledState, defaultState}, new int[]{ContextCompat.getColor(activity, R.color.warm_accent), ContextCompat.getColor(activity, R.color.bg_surface_raised)}));
            button.setTextColor(new ColorStateList(new int[][]{enabledState, defaultState}, new int[]{ContextCompat.getColor(activity, R.color.text_on_accent), ContextCompat.getColor(activity, R.color.text_tertiary)}));
            button.setStrokeWidth(0);
        } else {
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.bg_surface)));
            button.setTextColor(ContextCompat.getColor(activity, R.color.accent_strong));
            button.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.warm_border)));
            // The outlined variant draws a 1dp border in place of a filled tint.
            button.setStrokeWidth((int) (1.0f * density));
        }
        button.setOnClickListener(new ActionClickListener(onClick, 9));
        ViewAnimations.attachPressFeedback(button, 0.985f);
        return button;
    }

    /**
     * Borderless link-style button. Its layout params give width 0 and weight 1, so several link
     * buttons in one horizontal LinearLayout share the width equally.
     */
    public static Button createLinkButton(MainActivity activity, String text, Action onClick) {
        float density = activity.getResources().getDisplayMetrics().density;
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackground(null);
        button.setMinHeight((int) (44.0f * density));
        button.setTextColor(ContextCompat.getColor(activity, R.color.accent_strong));
        button.setTextSize(14.0f);
        button.setOnClickListener(new ActionClickListener(onClick, 11));
        button.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        ViewAnimations.attachPressFeedback(button, 0.985f);
        return button;
    }

    /**
     * The show listener is set before show() so it is already in place when the dialog appears,
     * and it receives the whole BuiltDialog.
     */
    public static void showDialog(BuiltDialog built) {
        Dialog dialog = built.sheet;
        dialog.setOnShowListener(new DialogShowListener(1, built));
        dialog.show();
    }

    /**
     * Secondary-coloured 13sp line shown under a dialog title.
     */
    public static TextView createCaptionText(MainActivity activity, String caption) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView captionView = new TextView(activity);
        captionView.setText(caption);
        captionView.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
        captionView.setTextSize(13.0f);
        int horizontalPadding = (int) (20.0f * density);
        captionView.setPadding(horizontalPadding, 0, horizontalPadding, (int) (12.0f * density));
        return captionView;
    }

    public static TextView createTitleText(Context context, String title) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView titleView = new TextView(context);
        titleView.setText(title);
        // Style 1 is Typeface.BOLD; it is applied on top of the view's current typeface.
        titleView.setTypeface(titleView.getTypeface(), 1);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        titleView.setTextSize(18.0f);
        int horizontalPadding = (int) (20.0f * density);
        titleView.setPadding(horizontalPadding, 0, horizontalPadding, (int) (10.0f * density));
        return titleView;
    }

    /**
     * Returns the rule set's text together with the label of the first rule segment found in the
     * normalised content, or null as the label when none is found. The rules are loaded on the
     * first call.
     */
    public ContentTextDecision classifyContent(Context context, String content) {
        try {
            ComplianceText loadedRules = rules;
            // Rules are read from assets once and cached.
            if (loadedRules == null) {
                synchronized (this) {
                    // Re-read under the lock, because another thread may have finished loading
                    // while this one waited. This keeps the asset read and parse to one time.
                    loadedRules = rules;
                    if (loadedRules == null) {
                        InputStream inputStream = context.getApplicationContext().getAssets().open("content-text-rules.txt");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8192);
                        try {
                            String text = PayHelper.readAll(reader);
                            // d0_2.r turns the whole asset text into the ComplianceText holding
                            // the text and the ordered segment pairs.
                            loadedRules = d0_2.r(text);
                        } catch (Throwable th) {
                            // On a read or parse failure the reader is closed with the failure
                            // passed along, then the error propagates and rules stays null, so a
                            // later call tries again.
                            CloseUtils.closeFinally(reader, th);
                            throw th;
                        }
                        reader.close();
                        // Published only after a complete parse, so concurrent readers see either
                        // null or a finished rule set.
                        rules = loadedRules;
                    }
                }
            }
            // NFKC folds compatibility forms; for example full-width "ＡＢ" becomes "AB".
            // Root-locale lower-casing then gives "ab" the same way on every device locale.
            String normalized = Normalizer.normalize(content, Normalizer.Form.NFKC);
            String lowered = normalized.toLowerCase(Locale.ROOT);
            // Matches of the WHITESPACE pattern are removed before the search, so segment text is
            // compared against a compacted string.
            String stripped = ((Pattern) ComplianceText.WHITESPACE.pattern).matcher(lowered).replaceAll("");
            String ruleText = loadedRules.text;
            Iterator segmentIterator = loadedRules.segments.iterator();
            Object found = null;
            // Segments are tried in their stored order and the search stops at the first hit. So
            // when several segments occur, the earliest in the list decides the label.
            while (segmentIterator.hasNext()) {
                Object candidate = segmentIterator.next();
                Pair match = (Pair) candidate;
                if (StringUtils.contains(stripped, (CharSequence) match.second, false)) {
                    found = candidate;
                    break;
                }
            }
            Pair pair = (Pair) found;
            return new ContentTextDecision(ruleText, pair != null ? (String) pair.first : null);
        } catch (Throwable th) {
            // Checked exceptions such as an IOException from opening the asset leave unchanged
            // through sneakyThrow, without being declared or wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds the three-group about screen and shows it. Each entry's detail lines are the
     * flattened PolicyContent sections concatenated, and each row opens its entry through a
     * PolicyLinkAction.
     */
    public void showAboutDialog(MainActivity activity) {
        ComplianceSection complianceSection = new ComplianceSection("基础协议", ListUtils.listOf(
                new ComplianceEntry("用户协议", "服务规则与 AI 内容使用边界", PolicyContent.userAgreementLines()),
                new ComplianceEntry("隐私政策", "个人信息处理、共享与权利说明", PolicyContent.privacyPolicyLines())));
        Iterable featureSections = PolicyContent.featureSections;
        ArrayList featureItems = new ArrayList();
        // Each feature section is flattened and appended in order, giving one combined line list
        // for the collection entry; the same pattern repeats for third-party, permission, AI,
        // filing and operator data.
        for (Object element : featureSections) {
            Iterable flattened = PolicyContent.flattenSection((ComplianceEntry) element);
            ListUtils.addAll(flattened, featureItems);
        }
        ComplianceEntry complianceEntry = new ComplianceEntry("个人信息收集清单", "按功能查看我们处理哪些信息", featureItems);
        List thirdPartyDetails = PolicyContent.thirdPartyEntries();
        ArrayList thirdPartyItems = new ArrayList();
        for (Object element : thirdPartyDetails) {
            Iterable flattened = PolicyContent.flattenSection((ComplianceEntry) element);
            ListUtils.addAll(flattened, thirdPartyItems);
        }
        ComplianceEntry complianceEntry2 = new ComplianceEntry("第三方服务清单", "实现短信、支付、内容、语音、天气和检索功能", thirdPartyItems);
        List permissionDetails = PolicyContent.permissionEntries();
        ArrayList permissionItems = new ArrayList();
        for (Object element : permissionDetails) {
            Iterable flattened = PolicyContent.flattenSection((ComplianceEntry) element);
            ListUtils.addAll(flattened, permissionItems);
        }
        ComplianceEntry complianceEntry3 = new ComplianceEntry("应用权限", "定位、日历、通知和准时播放权限", permissionItems);
        List aiNotes = ListUtils.listOf("晨话、晚梦、分享声音和分享卡片可能包含 AI 生成或合成内容。", "我们使用生成式人工智能和语音合成技术生成生活方式音频；公共信息功能仅在你开启后提供补充内容，不替代新闻报道。", "应用不提供睡眠诊断、治疗、心理咨询、健康结论或医疗建议。AI 内容可能存在错误、遗漏或过时，请结合实际情况独立判断。", "保存或分享的音频、图片会添加 AI 生成内容提示和必要标识。");
        Iterable aiFeatures = PolicyContent.aiFeatures;
        ArrayList featureList = new ArrayList();
        // Copies every element of aiFeatures into a list, cast to AiFeature, so its size can size
        // the next list.
        for (Object item : aiFeatures) {
            AiFeature feature = (AiFeature) item;
            featureList.add(feature);
        }
        ArrayList aiEntries = new ArrayList(ListUtils.collectionSizeOrDefault(featureList));
        Iterator iterator = featureList.iterator();
        while (iterator.hasNext()) {
            AiFeature feature = (AiFeature) iterator.next();
            String title = feature.title;
            String serviceType = feature.serviceType;
            String purpose = feature.purpose;
            // Each AI feature becomes an entry whose summary is "serviceType · purpose" and whose
            // three lines state the service type, the purpose and the data items joined with the
            // enumeration comma.
            ComplianceEntry aiEntry = new ComplianceEntry(title, serviceType + " · " + purpose, ListUtils.listOf("服务类型：" + serviceType + "。", "使用目的：" + purpose + "。", "处理的信息：" + ListUtils.joinToString(feature.dataItems, "、", null, null, null, 62) + "。"));
            aiEntries.add(aiEntry);
        }
        ArrayList aiItems = new ArrayList();
        for (Object element : aiEntries) {
            Iterable flattened = PolicyContent.flattenSection((ComplianceEntry) element);
            ListUtils.addAll(flattened, aiItems);
        }
        // The AI entry's lines are the fixed notes joined with the per-feature lines produced
        // above.
        ComplianceSection complianceSection2 = new ComplianceSection("隐私与权限", ListUtils.listOf(complianceEntry, complianceEntry2, complianceEntry3, new ComplianceEntry("AI 内容说明", "生成式内容、语音合成与内容标识", ListUtils.plus(aiNotes, aiItems))));
        Iterable filingRecords = PolicyContent.filingRecords;
        ArrayList filingItems = new ArrayList();
        for (Object element : filingRecords) {
            Iterable flattened = PolicyContent.flattenSection((ComplianceEntry) element);
            ListUtils.addAll(flattened, filingItems);
        }
        ComplianceEntry complianceEntry4 = new ComplianceEntry("备案信息", "浙ICP备2026045227号-2A", filingItems);
        Iterable operatorInfo = PolicyContent.operatorInfo;
        ArrayList operatorItems = new ArrayList();
        for (Object element : operatorInfo) {
            Iterable flattened = PolicyContent.flattenSection((ComplianceEntry) element);
            ListUtils.addAll(flattened, operatorItems);
        }
        List sections = ListUtils.listOf(complianceSection, complianceSection2, new ComplianceSection("备案与主体", ListUtils.listOf(complianceEntry4, new ComplianceEntry("主体信息", "运营主体与反馈处理说明", operatorItems))));
        // Converts the data model into display rows. Each entry's title and summary become an
        // InfoRow, and the entry itself goes into the row's click action.
        ArrayList infoSections = new ArrayList(ListUtils.collectionSizeOrDefault(sections));
        Iterator sectionIterator = sections.iterator();
        while (sectionIterator.hasNext()) {
            ComplianceSection section = (ComplianceSection) sectionIterator.next();
            String sectionTitle = section.title;
            Iterable entries = section.entries;
            ArrayList rows = new ArrayList(ListUtils.collectionSizeOrDefault(entries));
            Iterator entryIterator = entries.iterator();
            while (entryIterator.hasNext()) {
                ComplianceEntry entry = (ComplianceEntry) entryIterator.next();
                rows.add(new InfoRow(entry.title, entry.summary, new PolicyLinkAction(activity, entry)));
            }
            infoSections.add(new InfoSection(sectionTitle, rows));
        }
        showSectionsDialog(activity, "关于晴岚电台", "晴岚电台 · 远山数字工作室", infoSections);
    }

    /**
     * Lays out title, caption, a 340dp scrolling list of grouped tappable rows and a single done
     * button inside a new shell, then shows it.
     */
    public void showSectionsDialog(MainActivity activity, String title, String caption, ArrayList sections) {
        BuiltDialog builtDialog = createDialogShell(activity);
        ViewGroup container = builtDialog.container;
        container.addView(createTitleText(activity, title));
        container.addView(createCaptionText(activity, caption));
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout scrollContent = new LinearLayout(activity);
        scrollContent.setOrientation(1);
        int horizontalPadding = (int) (20.0f * density);
        scrollContent.setPadding(horizontalPadding, 0, horizontalPadding, (int) (6.0f * density));
        int nextIndex = 0;
        for (Object item : sections) {
            int index = nextIndex;
            nextIndex++;
            // The counter goes negative only after wrapping past Integer.MAX_VALUE, which is
            // reported as an index overflow instead of being used.
            if (index < 0) {
                ListUtils.throwIndexOverflow();
            }
            InfoSection section = (InfoSection) item;
            String text = section.title;
            boolean groupTopMargin = index > 0;
            float groupDensity = activity.getResources().getDisplayMetrics().density;
            TextView groupTitle = new TextView(activity);
            groupTitle.setText(text);
            groupTitle.setTypeface(groupTitle.getTypeface(), 1);
            groupTitle.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
            groupTitle.setTextSize(12.0f);
            // Groups after the first get 16dp above their heading and the first only 2dp; at
            // density 2.0 that is 32px versus 4px.
            groupTitle.setPadding(0, (int) ((groupTopMargin ? 16 : 2) * groupDensity), 0, (int) (groupDensity * 5.0f));
            scrollContent.addView(groupTitle);
            ArrayList rows = section.rows;
            for (Object element : rows) {
                InfoRow profile = (InfoRow) element;
                float rowDensity = activity.getResources().getDisplayMetrics().density;
                TextView name = new TextView(activity);
                name.setText(profile.title);
                name.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
                name.setTextSize(15.0f);
                name.setIncludeFontPadding(false);
                TextView description = new TextView(activity);
                description.setText(profile.value);
                description.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
                description.setTextSize(13.0f);
                description.setIncludeFontPadding(false);
                description.setLineSpacing(3.0f * rowDensity, 1.0f);
                description.setPadding(0, (int) (6.0f * rowDensity), 0, 0);
                ImageView chevronView = new ImageView(activity);
                chevronView.setImageResource(R.drawable.ic_dream_chevron);
                chevronView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.settings_chevron)));
                // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the decorative
                // chevron and read the row's text.
                chevronView.setImportantForAccessibility(2);
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(0);
                // Gravity 16 is CENTER_VERTICAL, which keeps the chevron centred against two-line
                // text.
                content.setGravity(16);
                content.setClickable(true);
                content.setFocusable(true);
                content.setMinimumHeight((int) (72.0f * rowDensity));
                int verticalPadding = (int) (12.0f * rowDensity);
                content.setPadding(0, verticalPadding, 0, verticalPadding);
                content.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_settings_row_pressed));
                LinearLayout textGroup = new LinearLayout(activity);
                textGroup.setOrientation(1);
                textGroup.addView(name);
                textGroup.addView(description);
                // Width 0 with weight 1 lets the text take all space left after the fixed 18dp
                // chevron.
                content.addView(textGroup, new LinearLayout.LayoutParams(0, -2, 1.0f));
                int chevronSize = (int) (18.0f * rowDensity);
                ViewGroup.MarginLayoutParams chevronParams = new LinearLayout.LayoutParams(chevronSize, chevronSize);
                // The chevron's start margin reuses the 12dp vertical padding value as its gap
                // from the text.
                chevronParams.setMarginStart(verticalPadding);
                content.addView(chevronView, chevronParams);
                // The listener receives the dialog and the row, so a tap can act on that row's
                // entry within this dialog.
                content.setOnClickListener(new ReviewActionListener(builtDialog, 4, profile));
                ViewAnimations.attachPressFeedback(content, 0.985f);
                scrollContent.addView(content);
            }
        }
        NestedScrollView scroll = new NestedScrollView(activity, null);
        scroll.setNestedScrollingEnabled(true);
        scroll.setOverScrollMode(2);
        scroll.addView(scrollContent, new FrameLayout.LayoutParams(-1, -2));
        // Fixed 340dp height keeps the done button visible however many rows there are.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (340.0f * density)));
        container.addView(scroll);
        // With defaults 120 only the single done button is built; it dismisses this dialog through
        // DialogDismissAction.
        container.addView(createButtonRow(this, activity, "完成", new DialogDismissAction(builtDialog, 0), null, null, 120));
        showDialog(builtDialog);
    }

    public void showPrivacyPolicy(MainActivity activity) {
        // The privacy policy's line list is converted into one text and shown in the plain
        // scrolling dialog.
        showTextDialog(activity, "隐私政策", CipherUtils.toPlainText(PolicyContent.privacyPolicyLines()));
    }

    /**
     * Single-text dialog: title, a 300dp scrolling body and one acknowledge button that dismisses
     * it.
     */
    public void showTextDialog(Context context, String title, String text) {
        BuiltDialog builtDialog = createDialogShell(context);
        ViewGroup container = builtDialog.container;
        container.addView(createTitleText(context, title));
        container.addView(createScrollableText(context, text));
        container.addView(createButtonRow(this, context, "知道了", new DialogDismissAction(builtDialog, 3), null, null, 120));
        showDialog(builtDialog);
    }

    public void showUserAgreement(Context context) {
        showTextDialog(context, "用户协议", CipherUtils.toPlainText(PolicyContent.userAgreementLines()));
    }

    /**
     * T is inferred as RuntimeException at the call site, and the cast is erased, so any Throwable
     * is thrown unchanged without a checked declaration. The RuntimeException return type lets
     * callers write throw sneakyThrow(t) so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
