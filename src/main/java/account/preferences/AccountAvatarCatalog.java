/*
 * Holds a fixed list of six built-in avatars and resolves a stored id to one of them. findById
 * scans the list in order, so an unknown id still yields a usable avatar.
 */
package account.preferences;

import com.yixu.chenhua.R;

import app.chunking.ListUtils;

import java.util.List;

/** 内置头像目录。 */
public abstract class AccountAvatarCatalog {

    /**
     * The order matters: findById falls back to the first entry, dawn_haze.
     */
    public static final List<AccountAvatarOption> avatars = ListUtils.listOf(new AccountAvatarOption[]{
            new AccountAvatarOption(R.drawable.avatar_dawn_haze, "dawn_haze", "晨雾"),
            new AccountAvatarOption(R.drawable.avatar_dew,       "dew",       "晨露"),
            new AccountAvatarOption(R.drawable.avatar_morning_cloud, "morning_cloud", "晓云"),
            new AccountAvatarOption(R.drawable.avatar_quiet_ripple,  "quiet_ripple",  "静水"),
            new AccountAvatarOption(R.drawable.avatar_leaf_light,    "leaf_light",    "叶光"),
            new AccountAvatarOption(R.drawable.avatar_moon_dawn,     "moon_dawn",     "月白")
    });

    /** 按 id 查找头像，找不到时返回第一个。 */
    public static AccountAvatarOption findById(String avatarId) {
        for (AccountAvatarOption option : avatars) {
            // A null avatarId never matches, because each option's id is the receiver of equals.
            if (option.id.equals(avatarId)) return option;
        }
        // Reached for a null, empty or unknown id. For example, "sunset" returns the dawn_haze
        // option.
        return (AccountAvatarOption) ListUtils.first(avatars);
    }
}
