/*
 * Holds the privacy-policy, permission, third-party, account and user-agreement text as static
 * lists of sections, built once when the class initializes, and turns them into flat line lists
 * for display. Every builder method goes through flattenSection, which merges a section's title
 * into its first line, so a section with a title and body lines becomes plain strings.
 * permissionEntries and thirdPartyEntries first turn the structured disclosure records into
 * sections with labelled lines; thirdPartyEntries keeps only records whose enabled flag is set.
 * privacyPolicyLines joins version, account, feature, third-party, permission, access and sharing
 * lines in that fixed order, while userAgreementLines puts a fixed header before the agreement
 * sections.
 */
package app.compliance;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PolicyContent {
    /**
     * Standalone summary paragraphs kept as bare strings; as a List<String> rather than sections,
     * they carry no title and cannot be passed to flattenSection.
     */
    public static final List<String> privacyNotes;
    /**
     * A single section rather than a list; privacyPolicyLines wraps it in a one-element list so it
     * flattens like the others and comes first in the policy text.
     */
    public static final ComplianceEntry policyVersion;
    public static final List<ComplianceEntry> featureSections;
    /**
     * Structured permission records; they become displayable sections only through
     * permissionEntries, which gives each one four labelled lines.
     */
    public static final List<PermissionDisclosure> permissions;
    /**
     * Service records with an enabled flag; thirdPartyEntries drops any record whose flag is
     * false, so a disabled service disappears from the policy instead of being shown as switched
     * off.
     */
    public static final List<ThirdPartyDisclosure> thirdPartyServices;
    public static final List<AiFeature> aiFeatures;
    public static final List<ComplianceEntry> filingRecords;
    public static final List<ComplianceEntry> operatorInfo;
    /**
     * Read through accountLines, which privacyPolicyLines places right after the version section.
     */
    public static final List<ComplianceEntry> accountSections;
    /**
     * Read through accessLines; in the policy these lines follow the permission lines.
     */
    public static final List<ComplianceEntry> accessSections;
    /**
     * Closing sections of the privacy policy, appended last by privacyPolicyLines.
     */
    public static final List<ComplianceEntry> sharingSections;
    /**
     * Sections of the user agreement rather than of the privacy policy; only userAgreementLines
     * reads them.
     */
    public static final List<ComplianceEntry> allSections;

    static {
        // Alipay is disclosed as enabled when it appears in the configured payment methods
        List paymentMethods = StringsKt.split("alipay", new char[]{','}, false, 0);
        // The list is split on commas with no limit, and each item is trimmed and compared
        // ignoring case, so an item such as " ALIPAY " also counts. As written, the literal splits
        // into the single item "alipay", which matches, so the flag ends up true.
        boolean alipayEnabled = false;
        if (!paymentMethods.isEmpty()) {
            Iterator iterator = paymentMethods.iterator();
            while (iterator.hasNext()) {
                if (StringsKt.equals(StringsKt.trim((String) iterator.next()).toString(), "alipay", true)) {
                    alipayEnabled = true;
                    // Stop at the first match, since later items cannot change the result.
                    break;
                }
            }
        }
        // Calling any static method below first runs this initializer, so every list is assigned
        // before the methods read it; changing the content means editing these literals.
        privacyNotes = CollectionsKt.listOf(new String[]{"为提供登录和账号安全服务，我们会在必要范围内处理手机号、验证码、账号标识、登录状态以及设备和版本信息。", "当你使用晨话、晚梦、城市、日程或分享功能时，我们会处理你主动选择、输入或授权使用的对应信息，用于生成、播放、保存和分享内容。", "当你主动购买付费服务时，我们会处理订单、支付状态和权益记录；只有在你选择相应支付方式后，才会向支付服务提供方提供完成交易所必需的信息。", "为实现短信验证、内容生成、语音合成、天气和公共信息检索等功能，我们会向相应服务提供方提供实现该功能所必需的信息；详细情况请查看《隐私政策》和“隐私与权限”。", "如需注销账号，可从首页进入“设置”→“我的”→“账户与安全”→“注销账号”；提交前会检查未完成订单、退款或自动续费事项，提交成功后清除本机登录凭证，原则上在 15 个工作日内完成删除或匿名化。", "通知权限会在首次完成隐私同意和登录后申请；定位、日历和准时播放等权限或设置仅在你使用相应功能时申请或引导开启。你可以拒绝，拒绝后可能无法使用对应功能，但不影响其他无关功能。设备重启或本应用更新后，系统可能触发应用自启动，用于恢复你已开启的晨话定时播放或尚未结束的晚梦任务；任务恢复以你已同意隐私政策且存在对应有效任务为前提。", "晨话、晚梦及其分享产物可能包含 AI 生成或合成内容；保存或分享时会附加必要提示和标识。", "示例应用仅面向已满十四周岁的用户提供服务，不向未满十四周岁的儿童提供服务。"});
        policyVersion = new ComplianceEntry("政策版本", "更新与适用范围", CollectionsKt.listOf(new String[]{"更新日期：2026年8月16日。", "生效日期：2026年8月16日。", "个人信息处理者：示例科技有限公司；联系邮箱：privacy@company.example。", "本政策适用于 示例应用 Android 应用及由 示例科技有限公司 提供的相关云端服务。"}));
        featureSections = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("账号与安全", "登录、账号识别与安全风控", CollectionsKt.listOf(new String[]{"处理手机号、验证码、账号标识、登录状态、设备标识、设备型号和应用版本信息。", "用于完成登录、保障账号安全、处理异常和履行法定义务。", "退出登录只移除本机登录状态，不等同注销账号。"})), new ComplianceEntry("城市与天气", "生成城市和天气上下文", CollectionsKt.listOf(new String[]{"当你选择自动获取城市时，Android 应用处理系统定位结果，并向示例科技有限公司 Gateway 提交城市或位置上下文；应用不直接查询第三方天气服务。", "当服务端天气上下文已启用时，Gateway 仅使用城市查询天气，并将必要结果用于生成晨话或晚梦内容；天气服务不会收到设备 IP。", "你可以手动选择城市；不授权定位不会影响其他不依赖城市的功能。", "天气查询失败时会省略天气上下文，不影响脚本生成。"})), new ComplianceEntry("日程内容", "用户启用后读取", CollectionsKt.listOf(new String[]{"仅在你启用日程内容后读取日历事件标题与时间。", "用于生成日程提醒和生活上下文。", "拒绝日历权限后，晨话和晚梦仍可生成，但不会包含日程内容。"})), new ComplianceEntry("生成与回顾", "完成生成、保存、分享和本机回顾", CollectionsKt.listOf(new String[]{"处理内容偏好、自定义输入、生成文本、音频文件、分享图片和回顾记录。", "用于完成晨话、晚梦生成、语音合成、保存、分享和本机回顾。", "导出和分享产物会添加 AI 生成内容提示和必要标识。"})), new ComplianceEntry("诊断日志", "故障排查与服务稳定", CollectionsKt.listOf(new String[]{"处理必要的服务状态、错误信息、耗时、应用版本和设备环境信息。", "用于定位故障、保障服务安全和改进稳定性。", "诊断信息不包含完整的账号凭证。"})), new ComplianceEntry("订单、支付与权益", "购买、订单管理与售后处理", CollectionsKt.listOf(new String[]{"处理晨话账号标识、商品与权益类别、订单号、交易金额和币种、发行渠道、支付方式、支付交易标识、订单状态、权益状态以及相关时间记录。", "用于展示购买确认信息、核验支付结果、记录订单、发放和同步同一账号权益、处理退款或撤销后的权益回退、对账和售后服务。", "你未主动发起购买并选择支付方式时，不会因上述场景发起支付处理。"}))});
        permissions = CollectionsKt.listOf(new PermissionDisclosure[]{new PermissionDisclosure("定位权限", "用于自动获取城市", CollectionsKt.listOf(new String[]{"ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION"}), "你选择自动获取城市时", "获取城市并提交给示例科技有限公司 Gateway，由服务端按启用状态补充天气上下文，用于生成相关内容", "你仍可手动选择城市；其他不依赖城市的功能可继续使用"), new PermissionDisclosure("日历权限", "日程内容", CollectionsKt.listOf("READ_CALENDAR"), "你启用日程内容时", "读取日历事件标题和时间，用于生成日程提醒", "晨话和晚梦仍可生成，但不会包含日程内容"), new PermissionDisclosure("通知与准时播放", "稳定播放", CollectionsKt.listOf(new String[]{"POST_NOTIFICATIONS", "SCHEDULE_EXACT_ALARM / USE_EXACT_ALARM", "USE_FULL_SCREEN_INTENT", "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "FOREGROUND_SERVICE / FOREGROUND_SERVICE_MEDIA_PLAYBACK / FOREGROUND_SERVICE_DATA_SYNC", "WAKE_LOCK", "RECEIVE_BOOT_COMPLETED"}), "首次完成隐私同意和登录后申请通知权限；你启用准时播放、锁屏播放或后台准备时，按功能需要使用其他相关能力；设备重启或本应用更新后，应用会接收开机完成广播（android.intent.action.BOOT_COMPLETED）和本应用更新完成广播（android.intent.action.MY_PACKAGE_REPLACED），并可能由系统触发自启动", "用于显示播放状态、按设定时间提醒和播放、在后台准备或播放音频；自启动用于在设备重启或本应用更新后恢复你已开启的晨话定时播放计划及尚未结束的晚梦任务，相关任务恢复以你已同意本隐私政策且存在对应有效任务为前提", "你仍可手动播放；准时播放、锁屏提示或后台准备可能无法正常使用。你可通过关闭晨话自动播放或取消晚梦任务，停止相应任务的恢复"), new PermissionDisclosure("网络状态与连接请求权限", "云端生成与稳定网络", CollectionsKt.listOf(new String[]{"ACCESS_NETWORK_STATE", "CHANGE_NETWORK_STATE", "INTERNET"}), "你使用云端生成、天气、公共信息检索、语音合成、下载或后台准备时", "连接网络并判断网络状态，用于完成相应服务", "云端生成、下载或后台准备可能无法完成"), new PermissionDisclosure("Wi-Fi 状态", "后台准备音频", CollectionsKt.listOf("ACCESS_WIFI_STATE"), "后台准备或下载音频时", "判断 Wi-Fi 状态，提升音频准备的稳定性", "弱网或息屏场景下，音频准备可能变慢或失败"), new PermissionDisclosure("保存与分享", "本机导出", CollectionsKt.listOf(new String[]{"系统分享面板", "MediaStore / 文件选择器"}), "用户保存音频、分享声音或分享卡片时", "生成带 AI 标识的临时产物，再保存到本机或交给系统分享面板", "无法保存或分享对应产物，但不影响生成和播放")});
        // Every record but the last passes a literal true where the last passes the payment flag
        // computed above; the last one also passes null as its final argument.
        thirdPartyServices = CollectionsKt.listOf(new ThirdPartyDisclosure[]{new ThirdPartyDisclosure("aliyun_sms", "阿里云短信验证码服务（阿里云计算有限公司）", "发送登录验证码和必要安全校验", CollectionsKt.listOf(new String[]{"手机号", "短信验证码内容", "发送请求信息"}), true, "你使用手机号验证码登录时", "https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud202107091605_49213.html", "由示例科技有限公司 Gateway 发起，Android 应用不保存阿里云短信服务密钥"), new ThirdPartyDisclosure("deepseek", "DeepSeek 内容生成服务（杭州深度求索人工智能基础技术研究有限公司）", "生成晨话/晚梦文本", CollectionsKt.listOf(new String[]{"自定义输入", "内容偏好", "城市、天气和时间信息", "日历标题和时间（仅在你启用日程内容时）"}), true, "你生成晨话或晚梦时", "https://cdn.deepseek.com/policies/zh-CN/deepseek-privacy-policy.html", "由示例科技有限公司 Gateway 转发；Android 应用不保存 DeepSeek 密钥，也不直接连接 DeepSeek"), new ThirdPartyDisclosure("mimo_tts", "Xiaomi MiMo 语音合成服务（北京小米移动软件有限公司）", "将生成文本合成为语音", CollectionsKt.listOf(new String[]{"生成文本", "音色参数", "音频格式参数"}), true, "你选择对应音色并生成音频时", "https://mimo.mi.com/docs/terms/privacy-policy", "由示例科技有限公司 Gateway 转发；Android 应用不保存 MiMo 密钥，也不直接连接 MiMo"), new ThirdPartyDisclosure("doubao_tts", "火山引擎豆包语音合成服务（北京火山引擎科技有限公司）", "将生成文本合成为语音", CollectionsKt.listOf(new String[]{"生成文本", "音色参数", "音频格式参数"}), true, "你选择对应音色并生成音频时", "https://www.volcengine.com/docs/6256/64902", "由示例科技有限公司 Gateway 转发；Android 应用不保存火山引擎密钥，也不直接连接火山引擎"), new ThirdPartyDisclosure("bailian_tts", "阿里云百炼语音合成服务（阿里云计算有限公司）", "将生成文本合成为语音", CollectionsKt.listOf(new String[]{"生成文本", "音色参数", "音频格式参数"}), true, "你选择对应音色并生成音频时", "https://help.aliyun.com/zh/model-studio/privacy-notice", "由示例科技有限公司 Gateway 转发；Android 应用不保存百炼服务密钥，也不直接连接百炼"), new ThirdPartyDisclosure("aliyun_opensearch", "阿里云 AI 搜索服务（阿里云计算有限公司）", "补充你启用的公开信息内容", CollectionsKt.listOf(new String[]{"检索主题", "检索关键词", "城市（如功能需要）"}), true, "你启用“今日关注”等公共信息功能时", "https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud202107091605_49213.html", "由示例科技有限公司 Gateway 转发；Android 应用不保存搜索服务密钥，也不直接连接搜索服务商"), new ThirdPartyDisclosure("alipay_app_pay", "APP支付客户端SDK（支付宝(杭州)信息技术有限公司）", "完成支付宝支付并保障账户、资金和支付服务安全", CollectionsKt.listOf(new String[]{"订单号、商品名称、交易金额和币种", "可变更的设备标识（如 Android ID、OAID）", "基本设备信息（如设备型号、品牌、操作系统、屏幕密度、传感器列表）", "网络信息（如 IP 地址、网络类型、运营商信息、Wi-Fi 状态和参数）"}), alipayEnabled, "Android 版本的购买页提供支付宝，且你主动选择并继续支付时；未选择时不调用", "https://opendocs.alipay.com/open/54/01g6qm#%E6%94%AF%E4%BB%98%E5%AE%9D%20App%20%E6%94%AF%E4%BB%98%E5%AE%A2%E6%88%B7%E7%AB%AF%20SDK%20%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96", null)});
        // The data items of the script feature repeat those of the text-generation service record;
        // they are separate literals, so changing one leaves the other as it was.
        aiFeatures = CollectionsKt.listOf(new AiFeature[]{new AiFeature("llm_script", "AI 内容生成服务", "生成式人工智能", "生成生活方式音频脚本", CollectionsKt.listOf(new String[]{"自定义输入", "内容偏好", "城市、天气和时间信息", "日历标题和时间（仅在你启用日程内容时）"})), new AiFeature("tts_voice", "AI 语音合成服务", "语音合成", "将生成文本合成为晨话/晚梦音频", CollectionsKt.listOf(new String[]{"生成文本", "音色参数", "音频格式参数"}))});
        filingRecords = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("APP 备案", "浙ICP备0000000000号-2A", CollectionsKt.listOf(new String[]{"APP 备案名称：示例应用。", "运营主体：示例科技有限公司。", "APP 备案号：浙ICP备0000000000号-2A。", "备案查询：https://beian.miit.gov.cn。"})), new ComplianceEntry("网站备案", "官网备案信息", CollectionsKt.listOf(new String[]{"网站 ICP 备案号：浙ICP备0000000000号-1。", "公安联网备案号：浙公网安备00000000000000号。", "你可以在官网页脚查看最新备案信息。"}))});
        operatorInfo = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("运营主体", "示例科技有限公司", CollectionsKt.listOf(new String[]{"运营主体：示例科技有限公司。", "应用名称：示例应用。", "示例应用提供生活方式音频生成、准时播放、保存与分享服务。"})), new ComplianceEntry("云端服务调用边界", "Android 应用仅连接自有 Gateway", CollectionsKt.listOf(new String[]{"Android 应用通过示例科技有限公司运营的 Gateway 使用内容生成、语音合成、公共信息检索和天气上下文服务。", "应用不保存 DeepSeek、MiMo、火山引擎、阿里云百炼、搜索或天气服务密钥，也不直接连接这些第三方服务；第三方服务不可用时不会改为端侧直连。", "Gateway 或内容生成、语音合成服务不可用时，本次生成会失败；到点播放可使用应用内既有的晨话或晚梦专用兜底音频。"})), new ComplianceEntry("反馈与权利处理", "邮箱与官网入口", CollectionsKt.listOf(new String[]{"联系邮箱：privacy@company.example。", "如你对个人信息处理、第三方共享、账号注销或内容权利有疑问，可通过联系邮箱或正式客服入口联系运营主体。"}))});
        accountSections = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("退出登录", "只移除本机登录状态", CollectionsKt.listOf(new String[]{"退出登录会清除本机的登录状态，不会删除你的账号或云端数据。", "退出后可重新登录；如需删除账号，请使用“注销账号”功能。"})), new ComplianceEntry("注销账号", "二次确认后提交注销申请", CollectionsKt.listOf(new String[]{"入口：从首页进入“设置”，点击“我的”→“账户与安全”→“注销账号”。", "进入注销账号后，应用会先检查未完成的付费订单、退款或自动续费事项；存在待处理事项时会提示先完成处理，暂不能提交。", "确认注销后，应用向服务端提交注销申请；申请提交成功会清除本机登录凭证并返回登录状态。", "提交后，我们会停止该账号继续使用云端服务，并按法律法规处理相关账号信息、生成记录和服务日志。", "原则上，我们会在 15 个工作日内完成删除或匿名化；法律法规另有规定的除外。", "注销后无法恢复。如需查询进度，请联系 privacy@company.example。"}))});
        accessSections = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("查看与更正", "账号资料与本机记录", CollectionsKt.listOf(new String[]{"你可以在账号管理中查看当前登录状态。", "如需查询或更正账号资料，请联系 privacy@company.example。"})), new ComplianceEntry("复制与删除", "本机数据与云端账号数据分离", CollectionsKt.listOf(new String[]{"你可以导出或删除本机保存的音频、图片和回顾记录。", "云端账号数据删除通过注销账号流程处理。"})), new ComplianceEntry("撤回同意", "清除本机同意状态和登录状态", CollectionsKt.listOf(new String[]{"撤回隐私政策同意后，应用会清除本机同意状态和登录状态。", "撤回后，我们不会继续发起需要处理个人信息的云端生成、天气、公共信息检索或语音合成请求；应用会回到登录与同意页面。", "撤回同意不等同于注销账号；如需删除云端账号数据，请使用账号管理中的注销入口。"}))});
        sharingSections = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("信息共享、转让与公开披露", "仅在合法、必要范围内处理", CollectionsKt.listOf(new String[]{"除本政策列明的功能场景、取得你的单独同意或法律法规另有规定外，我们不会向其他主体提供你的个人信息，也不会出售个人信息。", "如因合并、分立、解散、被宣告破产等原因需要转移个人信息，我们会依法告知接收方，并要求其继续履行个人信息保护义务。"})), new ComplianceEntry("存储与安全保护", "境内存储与必要期限", CollectionsKt.listOf(new String[]{"我们原则上在中华人民共和国境内存储在境内运营中收集和产生的个人信息，并仅在实现处理目的所必要的期限内保存。", "订单、支付、退款和对账记录可能按照法律法规及财税、支付监管要求保存相应期限。", "我们采取与服务规模相适应的访问控制、权限管理、加密传输、日志审计和安全管理措施保护个人信息。"})), new ComplianceEntry("未成年人保护", "仅面向已满十四周岁的用户", CollectionsKt.listOf(new String[]{"示例应用仅面向已满十四周岁的用户提供服务，不向未满十四周岁的儿童提供服务。", "如我们发现用户未满十四周岁，会停止向该用户提供服务并按适用法律法规处理相关信息。"})), new ComplianceEntry("政策更新与联系", "重要变化会以适当方式告知", CollectionsKt.listOf(new String[]{"我们可能因服务变化或法律法规要求更新本政策；如更新涉及你的重大权益，我们会通过适当方式告知。", "如有疑问、意见、投诉或个人信息权利请求，请联系 privacy@company.example。为保障账号和信息安全，我们可能在处理请求前核验你的身份。"}))});
        // Agreement sections, in the order userAgreementLines prints them after its header.
        allSections = CollectionsKt.listOf(new ComplianceEntry[]{new ComplianceEntry("服务定位", "生活方式音频，不做医疗健康承诺", CollectionsKt.listOf(new String[]{"示例应用提供生活方式音频生成、准时播放、保存与分享能力。", "应用不提供医疗诊断、治疗、心理咨询或健康结论；生成内容也不替代新闻报道或专业建议。"})), new ComplianceEntry("用户输入与使用规范", "合法使用与权利边界", CollectionsKt.listOf(new String[]{"你应确保输入内容合法、真实且不侵犯他人权益。", "不得利用本应用生成违法、侵权、虚假、误导、骚扰或损害他人合法权益的内容。"})), new ComplianceEntry("AI 内容提示", "生成内容需要自行核实", CollectionsKt.listOf(new String[]{"晨话、晚梦、分享声音和分享卡片可能由 AI 生成或合成。", "AI 内容可能存在错误、遗漏或过时，请结合实际情况独立判断，不应作为专业建议。", "使用保存、导出和分享功能时，应保留应用添加的 AI 生成内容提示和必要标识。"})), new ComplianceEntry("准时播放与服务可用性", "依赖系统权限和第三方服务", CollectionsKt.listOf(new String[]{"准时播放需要系统通知、准时播放和后台运行等设置支持。", "你可以关闭相关设置；关闭后仍可手动播放，但准时播放或后台准备可能无法使用。", "如服务受网络、系统或第三方服务影响，我们会尽合理努力恢复。"})), new ComplianceEntry("免费服务与付费服务", "免费内容可正常使用，付费项目以购买页展示为准", CollectionsKt.listOf(new String[]{"未购买付费服务不影响免费内容和基础功能的正常使用。", "分享卡、声音、背景音乐和主题等内容可按页面提供的方式浏览、预览或试听；预览不代表已取得使用权益。", "采用付费内容，或者在保存、生成、应用到任务、定时执行等实际使用环节使用该内容时，系统会核验相应权益。"})), new ComplianceEntry("内容权益与 Plus", "单项长期权益与固定期限 Plus 分别提供", CollectionsKt.listOf(new String[]{"分享卡、声音、背景音乐和主题可作为单项内容提供长期解锁；该权益归属购买时的晨话账号。", "当前提供的固定期限服务为“晨话 Plus 31 天”。有效期届满后，账号回到免费服务状态，仍可使用免费内容和基础功能；已取得的单项长期权益不受影响。", "当前不提供自动续费服务。“晨话 Plus 31 天”不会自动续费；如以后另行提供自动续费服务，我们会在购买前展示专项规则并取得你的明确同意。"})), new ComplianceEntry("购买确认与订单", "以购买确认页和订单记录为准", CollectionsKt.listOf(new String[]{"商品类别、权益范围、价格、币种、期限、是否自动续费、购买账号和支付方式，以你提交订单前的购买确认页为准。未在购买页展示的商品、渠道或支付方式不视为已经开放。", "当前官方渠道 Android 版本在购买页提供支付宝 APP 支付；其他支付方式或发行渠道只有在购买页实际展示时才视为提供。", "支付完成后，系统会结合支付渠道确认结果更新订单和权益；支付取消、失败或未确认时不会提前发放权益。", "同一笔交易仅归属于购买时登录的示例应用账号。同一账号的订单、权益及退款或撤销后的状态由服务端记录和管理；当前版本不提供独立的恢复购买功能。"})), new ComplianceEntry("售后、退款与权益回退", "通过订单详情提交退款申请", CollectionsKt.listOf(new String[]{"如需咨询退款或交易争议，可在订单详情页通过“联系售后”提交订单信息和问题说明。是否符合退款条件，按照法律法规、商品或服务履行情况以及支付渠道规则处理。", "退款、撤销或交易取消经确认后，对应付费权益会停止或撤回；免费内容和其他仍然有效的权益不受影响。"})), new ComplianceEntry("内容更新与知识产权", "按权益类别履行，不绑定具体资源名称", CollectionsKt.listOf(new String[]{"分享卡、声音、背景音乐和主题的名称、图片、试听片段及具体资源可能随内容维护而更新或替换。", "已购权益按照购买确认页载明的权益类别和服务方式履行；资源调整不应无故实质减损已经取得的权益。", "购买内容权益不表示取得相关内容的著作权或其他知识产权；未经许可，不得擅自复制、传播、改编、出售或用于其他商业目的。"})), new ComplianceEntry("个人信息与未成年人保护", "按照隐私政策处理个人信息", CollectionsKt.listOf(new String[]{"我们按照《隐私政策》处理和保护个人信息。", "示例应用仅面向已满十四周岁的用户提供服务，不向未满十四周岁的儿童提供服务。"})), new ComplianceEntry("协议更新、法律适用与联系", "重要变化会以适当方式告知", CollectionsKt.listOf(new String[]{"我们可能因服务变化、法律法规或合规要求更新本协议；如更新涉及你的重大权益，我们会通过适当方式告知。", "本协议的订立、履行、解释和争议解决适用中华人民共和国法律。发生争议时，双方应先友好协商；协商不成的，可依法向有管辖权的人民法院提起诉讼。", "如有疑问、意见或投诉，请联系 support@company.example。"}))});
    }

    /**
     * Flattens each account section in list order and appends the results into a new list, so a
     * caller can change the returned list without touching the static sections.
     */
    public static ArrayList<String> accountLines() {
        ArrayList<String> lines = new ArrayList<>();
        Iterator<ComplianceEntry> iterator = accountSections.iterator();
        while (iterator.hasNext()) {
            CollectionsKt.addAll(lines, flattenSection(iterator.next()));
        }
        return lines;
    }

    /**
     * Builds the agreement text: a three-line header, then every agreement section flattened in
     * order.
     */
    public static ArrayList<String> userAgreementLines() {
        // The two date lines here are separate literals from the matching lines in policyVersion,
        // so updating one does not update the other.
        List<String> header = CollectionsKt.listOf(new String[]{"更新日期：2026年8月16日。", "生效日期：2026年8月16日。", "本协议由你与 示例科技有限公司 就使用 示例应用 订立。"});
        ArrayList<String> sectionLines = new ArrayList<>();
        Iterator<ComplianceEntry> iterator = allSections.iterator();
        while (iterator.hasNext()) {
            CollectionsKt.addAll(sectionLines, flattenSection(iterator.next()));
        }
        // plus returns a new list holding the header followed by the section lines; neither input
        // is changed.
        return (ArrayList<String>) CollectionsKt.plus(header, sectionLines);
    }

    // Turns a section into plain lines; the first line is prefixed with the section title.
    public static ArrayList<String> flattenSection(ComplianceEntry entry) {
        // Only the title and the lines are read, so the other text given to the ComplianceEntry
        // constructor never appears in the output.
        Iterable lines = entry.lines;
        // collectionSizeOrDefault gives the size when lines is a Collection and 10 otherwise; it
        // only sets the starting capacity.
        ArrayList<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
        int index = 0;
        for (Object item : lines) {
            String line = (String) item;
            // Example: title "T" with lines ["a", "b"] gives ["T：a", "b"]; an entry with no lines
            // gives an empty list, so its title is dropped too.
            if (index == 0) {
                line = entry.title + "：" + line;
            }
            result.add(line);
            index++;
        }
        return result;
    }

    /**
     * Turns enabled service records into sections in two passes, first filtering on the enabled
     * flag and then building labelled lines for each remaining record, keeping list order.
     */
    public static ArrayList<ComplianceEntry> thirdPartyEntries() {
        ArrayList<ThirdPartyDisclosure> enabledServices = new ArrayList<>();
        Iterator<ThirdPartyDisclosure> iterator = thirdPartyServices.iterator();
        while (iterator.hasNext()) {
            ThirdPartyDisclosure service = iterator.next();
            if (service.enabled) {
                enabledServices.add(service);
            }
        }
        ArrayList<ComplianceEntry> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabledServices, 10));
        int size = enabledServices.size();
        int index = 0;
        while (index < size) {
            ThirdPartyDisclosure service = enabledServices.get(index);
            index++;
            // The service name becomes the section title, so after flattening it prefixes the
            // usage-scenario line.
            String name = service.name;
            String purpose = service.purpose;
            String scenarioLine = "使用场景：" + service.scenario + '。';
            // With separator "、", no prefix or postfix and limit -1, nothing is ever cut short and
            // the "..." marker is never used; items a, b, c give 处理的信息：a、b、c。
            String dataLine = "处理的信息：" + CollectionsKt.joinToString(service.dataItems, "、", "", "", -1, "...", null) + '。';
            String purposeLine = "使用目的：" + purpose + "。";
            String callPath = service.callPath;
            // filterNotNull removes the call-path slot when callPath is null, so a service yields
            // five lines with a call path and four without, with the privacy line always last.
            List lines = ArraysKt.filterNotNull(new String[]{scenarioLine, dataLine, purposeLine,
                    callPath != null ? "调用路径：" + callPath + "。" : null,
                    "隐私说明：" + service.privacyUrl + '。'});
            // The purpose text appears twice: as the section's second value and inside the purpose
            // line.
            result.add(new ComplianceEntry(name, purpose, lines));
        }
        return result;
    }

    /**
     * Maps each permission record to a section with exactly four labelled lines (permissions,
     * trigger, purpose, effect of refusal); unlike thirdPartyEntries nothing is filtered, so every
     * record appears.
     */
    public static ArrayList<ComplianceEntry> permissionEntries() {
        ArrayList<ComplianceEntry> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(permissions, 10));
        for (PermissionDisclosure permission : permissions) {
            String[] lines = new String[4];
            String title = permission.title;
            String summary = permission.summary;
            // Example: the location record's two names give
            // 涉及权限：ACCESS_FINE_LOCATION、ACCESS_COARSE_LOCATION。, which flattenSection later turns
            // into 定位权限：涉及权限：ACCESS_FINE_LOCATION、ACCESS_COARSE_LOCATION。
            lines[0] = "涉及权限：" + CollectionsKt.joinToString(permission.permissionNames, "、", "", "", -1, "...", null) + '。';
            lines[1] = "触发场景：" + permission.trigger + '。';
            lines[2] = "使用目的：" + permission.purpose + '。';
            lines[3] = "拒绝影响：" + permission.denialImpact + '。';
            result.add(new ComplianceEntry(title, summary, CollectionsKt.listOf(lines)));
        }
        return result;
    }

    /**
     * Flattens the access sections in order, the same way accountLines does for the account
     * sections.
     */
    public static ArrayList<String> accessLines() {
        ArrayList<String> lines = new ArrayList<>();
        Iterator<ComplianceEntry> iterator = accessSections.iterator();
        while (iterator.hasNext()) {
            CollectionsKt.addAll(lines, flattenSection(iterator.next()));
        }
        return lines;
    }

    /**
     * Assembles the full policy text; each stage builds a new list, so the static data is never
     * modified and every call rebuilds all the lines from the current records.
     */
    public static ArrayList<String> privacyPolicyLines() {
        // Built here but flattened only after the feature lines; building it early does not change
        // where its lines land.
        ArrayList<ComplianceEntry> thirdPartySections = thirdPartyEntries();
        // Wrapping the single version section lets it go through the same flatten loop as the
        // sections held in lists.
        List<ComplianceEntry> versionSections = CollectionsKt.listOf(policyVersion);
        ArrayList<String> versionLines = new ArrayList<>();
        for (ComplianceEntry entry : versionSections) {
            CollectionsKt.addAll(versionLines, flattenSection(entry));
        }
        // Account lines come straight after the version lines, before any feature text.
        List<String> withAccount = CollectionsKt.plus(versionLines, accountLines());
        ArrayList<String> featureLines = new ArrayList<>();
        Iterator<ComplianceEntry> iterator = featureSections.iterator();
        while (iterator.hasNext()) {
            CollectionsKt.addAll(featureLines, flattenSection(iterator.next()));
        }
        List<String> withFeatures = CollectionsKt.plus(withAccount, featureLines);
        ArrayList<String> thirdPartyLines = new ArrayList<>();
        int size = thirdPartySections.size();
        int index = 0;
        while (index < size) {
            ComplianceEntry entry = thirdPartySections.get(index);
            index++;
            CollectionsKt.addAll(thirdPartyLines, flattenSection(entry));
        }
        // Only enabled services add lines here; a disabled one leaves nothing in the policy.
        List<String> withThirdParty = CollectionsKt.plus(withFeatures, thirdPartyLines);
        ArrayList<ComplianceEntry> permissionSections = permissionEntries();
        ArrayList<String> permissionLines = new ArrayList<>();
        int permissionCount = permissionSections.size();
        int permissionIndex = 0;
        while (permissionIndex < permissionCount) {
            ComplianceEntry entry = permissionSections.get(permissionIndex);
            permissionIndex++;
            CollectionsKt.addAll(permissionLines, flattenSection(entry));
        }
        // The inner plus runs first, so permission lines come before the access lines in the
        // result.
        List<String> withAccess = CollectionsKt.plus(CollectionsKt.plus(withThirdParty, permissionLines), accessLines());
        ArrayList<String> sharingLines = new ArrayList<>();
        Iterator<ComplianceEntry> sharingIterator = sharingSections.iterator();
        while (sharingIterator.hasNext()) {
            CollectionsKt.addAll(sharingLines, flattenSection(sharingIterator.next()));
        }
        // The sharing sections close the policy text.
        return (ArrayList<String>) CollectionsKt.plus(withAccess, sharingLines);
    }
}
