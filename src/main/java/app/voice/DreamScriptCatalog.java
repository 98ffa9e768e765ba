/*
 * Keeps three fixed bedtime-script profiles and resolves an id to one of them. One retired id is
 * mapped onto let_it_go, and unknown ids fall back to the first profile.
 */
package app.voice;

import app.chunking.ListUtils;
import org.jetbrains.annotations.NotNull;
import app.text.StringUtils;

import java.util.List;

/** 睡前引导脚本配置目录。 */
public abstract class DreamScriptCatalog {
    public static final List<ParamInfo> PROFILES = ListUtils.listOf(
        new ParamInfo(
            "night_intention",
            "今日意向",
            "从今天的日期里取一个梦向，让夜有自己的入口"
        ),
        new ParamInfo(
            "body_release",
            "身体放松",
            "让白天的紧绷退远，身体自己暗下来"
        ),
        new ParamInfo(
            "let_it_go",
            "放一放",
            "让还牵着你的事，先退到夜色外面"
        )
    );

    @NotNull
    public static ParamInfo findProfileOrDefault(@NotNull String id) {
        String resolvedId = id;
        if (StringUtils.areEqual(id, "symbol_drift")) {
            // 旧 id 映射到 let_it_go
            resolvedId = "let_it_go";
        }
        final List profiles = PROFILES;
        Object match = null;
        // Exact, case-sensitive match on id. For example, symbol_drift becomes let_it_go and is
        // found. Night_Intention misses and falls back to ListUtils.first of PROFILES,
        // night_intention.
        for (final Object obj : profiles) {
            if (((ParamInfo) obj).id.equals(resolvedId)) {
                match = obj;
                break;
            }
        }
        ParamInfo profile = (ParamInfo) match;
        if (profile == null) {
            return (ParamInfo) ListUtils.first(profiles);
        }
        return profile;
    }
}
