/*
 * Dispatches the settings screen's clicks by kind to the objects held in the RequestExecutor: the
 * x_2 in executor, the MainPrivacyController in aux, the MainActivity in store and the t_2 in
 * holder. Some kinds act directly, for example opening the privacy controller, starting the
 * account activity, copying a diagnostic summary or toggling a test alarm. The choice kinds find
 * the currently selected index, build one ChoiceSheetItem per catalog entry with an access
 * description, and open PreparationHelper.showChoiceSheet. They wire that sheet with
 * ListItemSelectHandler, ChoiceSelectionHandler, ListItemAction and ActivityActionRunnable built
 * from this same holder, so the sheet callbacks reach the same activity and player.
 */
package app.ui.actions;

import kotlin.jvm.internal.Intrinsics;
import app.review.ShareSettingsStore;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import androidx.emoji2.text.t_2;
import androidx.emoji2.text.x_2;

import app.background.BackgroundHelper;
import app.compliance.ComplianceEntry;
import app.compliance.ComplianceSection;
import app.compliance.InfoRow;
import app.compliance.InfoSection;
import app.compliance.LegalDialogs;
import app.compliance.PolicyContent;
import app.compliance.PolicyLinkAction;
import app.config.ClipEntry;
import app.control.MorningPlaybackController;
import app.morning.MorningHub;
import app.net.RequestExecutor;
import app.playback.AlarmScheduler;
import app.playback.ChenhuaThemes;
import app.playback.ChoiceSheetItem;
import app.playback.Failed;
import app.playback.MainActivityAction;
import app.playback.MainPrivacyController;
import app.playback.PermissionDeniedResult;
import app.playback.PreparationHelper;
import app.playback.MorningPrepConfig;
import app.playback.RetryResult;
import app.playback.TimedSuccess;
import support.AppUtils;
import app.dream.support.PayHelper;
import app.theme.ThemeCatalog;
import app.theme.ThemeOption;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import app.voice.DreamBgmCatalog;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;
import commerce.AccessSummaries;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceAccountActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import app.chunking.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * 设置页的点击事件，按 kind 分派到对应操作。
 */
public final class SwitchClickListener implements View.OnClickListener {
    /**
     * One listener instance exists per clickable control. The value selects a branch in onClick,
     * and any value outside 0–16 goes to the default branch.
     */
    public final int kind;
    public final RequestExecutor holder;

    public SwitchClickListener(int kind, RequestExecutor holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        // Kinds 11, 13 and 14 use this as the "not found" result of their index search. If no
        // catalog entry matches, it stays -1 and the sheet opens at row 0.
        int puzzleIndex = -1;
        final RequestExecutor exec = holder;
        switch (kind) {
            case 0:
                // Kind 0 calls x() only when o() returns false. Otherwise the click does nothing.
                if (!((x_2) exec.executor).o()) {
                    ((x_2)exec.executor).x();
                }

                return;

            case 1:
                // Kind 1 branches on n(). When n() is false on API 33 or later, it launches the
                // POST_NOTIFICATIONS permission request through the launcher in helper.b. When n()
                // is true, it calls v(). Below API 33 with n() false, nothing happens.
                boolean enabled = ((x_2)exec.executor).n();

                x_2 helper = (x_2)exec.executor;
                if (!enabled) {
                    if (Build.VERSION.SDK_INT >= 33 && !helper.n()) {
                        ((androidx.activity.result.ActivityResultLauncher) helper.b).launch("android.permission.POST_NOTIFICATIONS");
                    }
                } else helper.v();

                return;

            case 2:
                ((MainPrivacyController)exec.aux).open();
                return;

            case 3:
                ((MainPrivacyController)exec.aux).open();
                return;

            case 4:

                // Kind 4 builds three ComplianceSections (data permissions, system permissions and
                // other settings), then converts each into an InfoSection of clickable rows for
                // one dialog.
                final MainPrivacyController viewController = (MainPrivacyController)exec.aux;
                LegalDialogs draft = LegalDialogs.secondaryInstance;
                MainActivity host = viewController.activity;

                List perms;
                perms = PolicyContent.privacyNotes;

                ComplianceSection[] sections = new ComplianceSection[3];


                String title2 = "数据权限";
                List section1 = PolicyContent.featureSections;


                // The data section is PolicyContent.featureSections followed by one extra entry on
                // model improvement use. That entry has two fixed lines.
                List coding = ListUtils.listOf(new String[]{"宜序晨话当前不将用户输入、生成文本、音频或日程内容用于自有模型训练。",
                        "若未来引入模型改进用途，会在 App 内单独说明并取得必要授权。"});
                ArrayList clear3 = ListUtils.plus(section1, new ComplianceEntry("模型改进用途", "未用于训练", coding));
                sections[0] = new ComplianceSection(title2, clear3);


                String title3 = "系统权限";
                List purpose = PolicyContent.permissionEntries();

                sections[1] = new ComplianceSection(title3, purpose);


                // These three titles are the ones matched in the loop below. Renaming one here
                // moves its row from the MainActivityAction it gets now to the generic
                // PolicyLinkAction fallback.
                ComplianceEntry[] wordview = new ComplianceEntry[3];

                List pairs = PolicyContent.accessLines();

                wordview[0] = new ComplianceEntry("个人信息管理", "查看、删除、撤回同意", pairs);


                List tracks = PolicyContent.accountLines();

                wordview[1] = new ComplianceEntry("账号管理", "退出登录 / 注销账号", tracks);


                List coding2 = ListUtils.listOf(new String[]{"应用名称：宜序晨话。",
                        "运营主体：示例工作室。",
                        "APP 备案号：浙ICP备00000000号-2A。",
                        "网站 ICP 备案号：浙ICP备00000000号-1；公安联网备案号：浙公网安备00000000000000号。",
                        "你可以在 App 内查看用户协议、隐私政策、个人信息收集清单、第三方服务清单和权限说明。",
                        "保存或分享的音频、图片会添加必要的 AI 生成内容提示和标识。"});
                String title1 = "关于宜序晨话";

                wordview[2] = new ComplianceEntry(title1, "协议、备案与主体信息", coding2);


                List pairs2 = ListUtils.listOf(wordview);

                String title = "其他设置";

                sections[2] = new ComplianceSection(title, pairs2);
                Iterable entries = ListUtils.listOf(sections);


                // Pre-sizes the result to the number of sections. A size is used when the Iterable
                // is a Collection; otherwise a default capacity applies.
                int q = ListUtils.collectionSizeOrDefault(entries);
                ArrayList target = new ArrayList(q);

                for (Object item : entries) {
                    ComplianceSection input = (ComplianceSection)item;


                    String name = input.title;
                    Iterable factors = input.entries;
                    int glyph = ListUtils.collectionSizeOrDefault(factors);
                    ArrayList names = new ArrayList(glyph);

                    for (Object object : factors) {
                        ComplianceEntry element = (ComplianceEntry)object;


                        String str = element.title;
                        String tag = element.summary;

                        // 按标题的哈希值匹配三个固定入口，其余条目打开对应的说明
                        int codeword = str.hashCode();
                        // A one-element holder created fresh for each entry, so a row never
                        // inherits the previous entry's action.
                        final InfoRow[] infoRow = new InfoRow[1];

                        // Each branch compares the hash first and then confirms with equals. Only
                        // an exact title gets a MainActivityAction: 17 for personal information,
                        // 18 for the account and 13 for the about entry. A colliding hash with a
                        // different title falls through.
                        if (codeword != -589601917) {
                            if (codeword != 1098135510) {
                                if (codeword == 2060881443 && str.equals("关于宜序晨话")) {
                                    infoRow[0] = new InfoRow(str, tag, new MainActivityAction(host, 13));

                                }
                            } else if (str.equals("账号管理")) {
                                infoRow[0] = new InfoRow(str, tag, new MainActivityAction(host, 18));
                            }
                        } else if (str.equals("个人信息管理")) {
                            infoRow[0] = new InfoRow(str, tag, new MainActivityAction(host, 17));
                        }
                        // Any entry whose title matched none of the three, such as those from the
                        // data and system sections, gets a PolicyLinkAction built from the entry
                        // itself.
                        if (infoRow[0] == null) {
                            PolicyLinkAction mapping1 = new PolicyLinkAction(host, element);
                            infoRow[0] = new InfoRow(str, tag, mapping1);
                        }

                        names.add(infoRow[0]);
                    }

                    InfoSection item1 = new InfoSection(name, names);
                    target.add(item1);
                }

                ArrayList expected = target;


                // The dialog shows sections and rows in the order of the arrays above.
                draft.showSectionsDialog(host, "权限与数据管理", "系统权限、个人信息与账号管理", expected);


                return;

            case 5:
                MainPrivacyController addressController = (MainPrivacyController)exec.aux;


                LegalDialogs.secondaryInstance.showPrivacyPolicy(addressController.activity);
                return;

            case 6:
                MainPrivacyController arg = (MainPrivacyController)exec.aux;


                LegalDialogs.secondaryInstance.showAboutDialog(arg.activity);
                return;

            case 7:

                // Kinds 7 and 8 behave identically: both start CommerceAccountActivity from the
                // privacy controller's activity.
                android.content.Context context8 = ((MainPrivacyController)exec.aux).activity;
                int slot = MainActivity.DEFAULT_STATE;
                Intent kind8 = new Intent(context8, CommerceAccountActivity.class);

                context8.startActivity(kind8);
                return;

            case 8:
                android.content.Context context9 = ((MainPrivacyController)exec.aux).activity;
                int box = MainActivity.DEFAULT_STATE;
                Intent intent9 = new Intent(context9, CommerceAccountActivity.class);

                context9.startActivity(intent9);
                return;

            case 9:
                // Kind 9 passes ActivityActionRunnable kind 0, which refreshes the settings status
                // when the dialog invokes it.
                BackgroundHelper.showVendorBackgroundDialog((MainActivity)exec.store, new ActivityActionRunnable(0, exec));

                return;

            case 10:
                x_2 desc = (x_2)exec.executor;
                // Kind 10 calls v() directly before API 34. From API 34 it opens the
                // MANAGE_APP_USE_FULL_SCREEN_INTENT settings screen with c() as data. If
                // startActivity throws, for example ActivityNotFoundException, it falls back to
                // v().
                if (Build.VERSION.SDK_INT < 34) {
                    desc.v();
                } else {
                    Intent instance11 = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
                    instance11.setData(desc.c());

                    try {
                        MainActivity activity11 = (MainActivity)desc.a;
                        activity11.startActivity(instance11);
                        return;

                    } catch (Exception suffix) {
                        desc.v();
                        return;

                    }
                }
                return;

            case 11:
                // Kind 11 resolves the routine's voiceId through findLocalized, then finds its
                // position by id in PRESETS. If the resolved preset's id equals the third entry's
                // id, puzzleIndex becomes 2 and the sheet opens on row 2.
                MorningPrepConfig routine = ((MainPrivacyController)exec.aux).activity.currentRoutine;
                int seed = MainActivity.DEFAULT_STATE;

                List results = VoicePresetCatalog.PRESETS;
                MainActivity app = (MainActivity)exec.store;
                MorningHub patternHash = new MorningHub(app, 27);

                VoicePreset binding = VoicePresetCatalog.findLocalized(routine.voiceId, patternHash);

                int theme = 0;
                for (VoicePreset val : (List<VoicePreset>)results) {
                    if (val.id.equals(binding.id)) {
                        puzzleIndex = theme;

                        break;
                    }
                    theme += 1;
                }

                int origin = puzzleIndex < 0 ? 0 : puzzleIndex;

                int project = ListUtils.collectionSizeOrDefault(results);
                ArrayList copied = new ArrayList(project);


                for (VoicePreset binding12 : (List<VoicePreset>)results) {
                    String fileName = binding12.name;

                    Set codes = AccessSummaries.OWNERSHIP_KEYWORDS;
                    // Each row's subtitle comes from describeAccess, using the preset's
                    // description, the purchase hint and the commerce binding, checked with the
                    // same MorningHub.
                    String desc2 = AccessSummaries.describeAccess(binding12.description, "可试听，单独购买后使用", binding12.commerceBinding, patternHash);
                    ChoiceSheetItem broken = new ChoiceSheetItem(fileName, desc2);


                    copied.add(broken);
                }

                ArrayList picked = copied;


                // The sheet receives ListItemSelectHandler kind 1 for picks and
                // ChoiceSelectionHandler kind 1. It also gets kinds 2–4, the "choice_voice"
                // loading, playing and register callbacks, and ActivityActionRunnable kind 1 as
                // its last argument.
                PreparationHelper.showChoiceSheet(app, "晨话声音", picked, origin, new ListItemSelectHandler(exec, results, 1), new ChoiceSelectionHandler(1, exec), new ChoiceSelectionHandler(2, exec), new ChoiceSelectionHandler(3, exec), new ChoiceSelectionHandler(4, exec), new ActivityActionRunnable(1, exec));


                return;

            case 12:

                MainActivity activity13 = (MainActivity)exec.store;
                // Kind 12 reads the saved dream config JSON. If it is absent, or parseVoiceConfig
                // returns null, a built-in default ClipEntry is used instead; only its bgmId
                // matters here.
                String app13 = activity13.getSharedPreferences("chenhua_dream_config", 0).getString("config_json", null);

                ClipEntry box13;
                if (app13 == null || (box13 = AppUtils.parseVoiceConfig(app13)) == null) {
                    box13 = new ClipEntry("dream_murmur", "sunday_floorboards", "night_intention", 10, 180, 0L);
                }
                ChoiceSheetItem[] themeList13 = new ChoiceSheetItem[2];
                MorningHub patternHash13 = new MorningHub(activity13, 27);

                List presets = ChoiceRegistry.presets;
                // The morning row shows the name of the preset chosen for the current routine's
                // bgmId. The dream row shows the name chosen for the config's bgmId.
                BgmEntry provided = ChoiceRegistry.selectMorningPreset(((MainPrivacyController)exec.aux).activity.currentRoutine.bgmId, patternHash13);

                kotlin.collections.builders.ListBuilder signal = DreamBgmCatalog.dreamBgms;
                BgmEntry results13 = DreamBgmCatalog.selectDreamPreset(box13.bgmId, patternHash13);
                activity13 = (MainActivity)exec.store;

                String redox = provided.name;
                themeList13[0] = new ChoiceSheetItem("晨话背景音乐", redox);


                String dreamTitle = results13.name;
                themeList13[1] = new ChoiceSheetItem("晚梦背景音乐", dreamTitle);


                List projections = ListUtils.listOf(themeList13);

                // This sheet passes -1 as the index, where the other sheets clamp to 0. Its only
                // callback is ChoiceSelectionHandler kind 0; the other callback slots are null.
                PreparationHelper.showChoiceSheet(activity13, "背景音乐", projections, -1, new ChoiceSelectionHandler(0, exec), null, null, null, null, null);

                return;

            case 13:

                MainActivity activity14 = (MainActivity)exec.store;
                ShareSettingsStore activity14case5 = new ShareSettingsStore(activity14, 6);
                // Kind 13 loads the dream config through ShareSettingsStore built with 6. It
                // resolves the voice with selectDreamVoice and searches VOICE_PRESETS by id,
                // applying the same -1 to 0 clamp.
                ClipEntry clip = activity14case5.loadConfig();

                List coding14 = PreviewItemA.VOICE_PRESETS;
                MorningHub packName = new MorningHub(activity14, 27);

                VoicePreset segment = PreviewItemA.selectDreamVoice(clip.voiceId, packName);

                int index = 0;
                for (VoicePreset options : (List<VoicePreset>)coding14) {
                    if (options.id.equals(segment.id)) {
                        puzzleIndex = index;

                        break;
                    }
                    index += 1;
                }

                int current = puzzleIndex < 0 ? 0 : puzzleIndex;

                MainActivity receiver14 = (MainActivity)exec.store;
                int container3 = ListUtils.collectionSizeOrDefault(coding14);
                ArrayList ids = new ArrayList(container3);


                for (VoicePreset ios : (List<VoicePreset>)coding14) {
                    String html6 = ios.name;

                    Set codes13 = AccessSummaries.OWNERSHIP_KEYWORDS;
                    String item7 = AccessSummaries.describeAccess(ios.description, "可试听，单独购买后使用", ios.commerceBinding, packName);
                    ChoiceSheetItem protocol = new ChoiceSheetItem(html6, item7);


                    ids.add(protocol);
                }

                ArrayList options14 = ids;


                // ListItemAction kind 0 receives this store, the preset list and the clip loaded
                // above, so pick handling works with that clip object. ChoiceSelectionHandler
                // kinds 5–8 serve the "dream_voice" tag, and ActivityActionRunnable kind 2 is the
                // last argument.
                PreparationHelper.showChoiceSheet(receiver14, "晚梦声音", options14, current, new ListItemAction(0, activity14case5, exec, coding14, clip), new ChoiceSelectionHandler(5, exec), new ChoiceSelectionHandler(6, exec), new ChoiceSelectionHandler(7, exec), new ChoiceSelectionHandler(8, exec), new ActivityActionRunnable(2, exec));



                return;

            case 14:

                List members = ThemeCatalog.THEMES;
                MainActivity actions = (MainActivity)exec.store;
                MorningHub coding15 = new MorningHub(actions, 27);

                android.content.Context repository = actions.getApplicationContext();

                // Kind 14 keeps the stored theme code only if ChenhuaThemes.lightThemes has it as
                // a key. A missing or unknown code falls back to "theme.morning_default".
                SharedPreferences prefs15 = repository.getSharedPreferences("chenhua_theme_preferences", 0);

                String overlay15 = prefs15.getString("selected_theme_code", null);

                if (overlay15 != null) {
                    boolean windows = ChenhuaThemes.lightThemes.containsKey(overlay15);

                    if (!windows) {
                        overlay15 = null;
                    }
                    String row11 = "theme.morning_default";
                    boolean cell = overlay15 == null;
                    overlay15 = cell ? row11 : overlay15;
                } else {
                    overlay15 = "theme.morning_default";
                }
                int indexInScheme = 0;
                for (ThemeOption design : (List<ThemeOption>)members) {
                    // Themes are matched on their entitlement's contentCode, not on their title.
                    if (design.entitlement.contentCode.equals(overlay15)) {
                        puzzleIndex = indexInScheme;

                        break;
                    }
                    indexInScheme += 1;
                }
                int stroke = puzzleIndex < 0 ? 0 : puzzleIndex;

                MainActivity builder = (MainActivity)exec.store;
                int themeList2 = ListUtils.collectionSizeOrDefault(members);
                ArrayList parent = new ArrayList(themeList2);


                for (ThemeOption fill : (List<ThemeOption>)members) {
                    String label = fill.title;

                    Set codes14 = AccessSummaries.OWNERSHIP_KEYWORDS;
                    String role3 = AccessSummaries.describeAccess(fill.tier, "可预览，解锁后应用", fill.entitlement, coding15);
                    ChoiceSheetItem group15 = new ChoiceSheetItem(label, role3);

                    parent.add(group15);
                }

                ArrayList baseline = parent;


                // The two-argument ListItemSelectHandler constructor gives kind 0, the theme
                // handler. No preview callbacks are passed.
                PreparationHelper.showChoiceSheet(builder, "界面主题", baseline, stroke, new ListItemSelectHandler(members, exec), null, null, null, null, null);


                return;

            case 15:
                // Kind 15 behaves as a toggle. If playback is active, it stops it. Otherwise, if
                // consentAccepted is set, it cancels the pending test alarm. Otherwise, if o() is
                // true, it schedules a new test alarm.
                boolean slotPlaying = MainActivity.isPlaybackActive(((MainPrivacyController)exec.aux).activity);


                MainActivity collector = ((MainPrivacyController)exec.aux).activity;

                if (slotPlaying) {
                    // 正在播放时，直接通知播放服务停止

                    MorningPlaybackController morningPlayback = collector.morningPlaybackController;
                    if (morningPlayback == null) {
                        // Throws UninitializedPropertyAccessException if morningPlaybackController
                        // was never set.
                        Intrinsics.throwUninitializedPropertyAccessException("morningPlaybackController");

                        throw null;
                    } else {
                        android.content.Context schedule7 = (Context)morningPlayback.context;

                        Intent testId7 = new Intent(schedule7, ChenhuaPlaybackService.class);
                        // The STOP action reaches ChenhuaPlaybackService through startService.
                        testId7.setAction("com.yixu.chenhua.STOP");

                        schedule7.startService(testId7);
                        return;

                    }
                } else if (collector.consentAccepted) {
                    // 取消已设置的测试铃声
                    android.content.Context context16 = collector.getApplicationContext();

                    AlarmScheduler transform = new AlarmScheduler(Objects.requireNonNull(context16));
                    // Request code 1003 and tag "TEST" must match the scheduling call below, so
                    // the cancel targets that same alarm.
                    transform.cancelAlarm(1003, "TEST");

                    // consentAccepted serves here as the "test alarm pending" flag: it is cleared
                    // on cancel and set after a successful schedule.
                    collector.consentAccepted = false;
                    android.widget.Toast.makeText((Context)collector, (CharSequence)collector.getString(R.string.cancel_test_playback), 0).show();

                    collector.updateSettingsStatus();
                    return;

                } else if (!((x_2)exec.executor).o()) {
                    // When o() is false, the click only refreshes the status and no alarm is
                    // scheduled.
                    collector.updateSettingsStatus();
                } else {
                    android.content.Context built16 = collector.getApplicationContext();

                    AlarmScheduler share16 = new AlarmScheduler(Objects.requireNonNull(built16));

                    // The test fires 30000 ms after the click. A click at 08:00:00 gives a trigger
                    // time of 08:00:30.
                    long delay16 = System.currentTimeMillis() + 30000L;
                    AlarmScheduler.logTime(delay16);
                    RetryResult expected2 = AlarmScheduler.scheduleAlarm$default(share16, delay16, 0, 0, "TEST", 1003, 0L, "", false, null, null, 896);

                    if (expected2 instanceof TimedSuccess) {
                        // Any success result is replaced with a TimedSuccess carrying delay16, so
                        // the time used below is the one computed here.
                        expected2 = new TimedSuccess(delay16);
                    }
                    if (expected2 instanceof TimedSuccess) {
                        collector.consentAccepted = true;

                        Locale options17 = Locale.getDefault();

                        SimpleDateFormat brightness = new SimpleDateFormat("HH:mm:ss", options17);

                        long processor3 = ((TimedSuccess)expected2).triggerTimeMillis;

                        brightness.format(new Date(processor3));
                        android.widget.Toast.makeText((Context)collector, (CharSequence)collector.getString(R.string.test_playback_set), 0).show();


                        collector.updateSettingsStatus();
                        return;

                    } else if (expected2 instanceof PermissionDeniedResult) {
                        String string = ((PermissionDeniedResult)expected2).reason;

                        String string17 = PayHelper.toMessage(string);
                        // Toast duration 1 is LENGTH_LONG, used for both error messages; the
                        // success toasts use 0, LENGTH_SHORT.
                        android.widget.Toast.makeText((Context)collector, (CharSequence)string17, 1).show();

                        collector.updateSettingsStatus();
                        return;

                    } else if (expected2 instanceof Failed) {
                        String string17 = ((Failed)expected2).reason;

                        string17 = PayHelper.toMessage(string17);
                        android.widget.Toast.makeText((Context)collector, (CharSequence)string17, 1).show();
                        return;

                    } else {
                        // Any other RetryResult type reaches throwNoWhenBranchMatched.
                        androidx.activity.e_2.throwNoWhenBranchMatched();
                    }
                }

                return;

            case 16:
                t_2 helper17 = (t_2)exec.holder;

                // Kind 16 copies the text from f(false) as a plain-text ClipData, using the
                // activity in helper17.b to get the clipboard service, then confirms with a short
                // toast.
                String summary17 = helper17.f(false);
                Context context17 = (MainActivity)helper17.b;


                Object service17 = context17.getSystemService("clipboard");

                ClipData brought17 = ClipData.newPlainText("晨话诊断摘要", summary17);
                ((ClipboardManager)service17).setPrimaryClip(brought17);

                android.widget.Toast.makeText(context17, "诊断摘要已复制到剪贴板", 0).show();

                return;

            default:
                // The default branch covers kind 17 and any unknown value. It calls y() only while
                // the app is not exempt from battery optimisations, and does nothing once
                // exempted.
                x_2 binding18 = (x_2)exec.executor;
                android.content.Context f18 = (MainActivity)binding18.a;

                Object metrics18 = f18.getSystemService("power");

                PowerManager ok18 = (PowerManager)metrics18;
                if (!ok18.isIgnoringBatteryOptimizations(f18.getPackageName())) {
                    binding18.y();
                }
        }
    }

}
