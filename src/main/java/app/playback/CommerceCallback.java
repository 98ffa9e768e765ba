/*
 * Maps a value for CommerceAccountActivity in one of two ways, chosen by kind. Kind 0 turns a
 * rights category into its localized title string. Any other kind takes an avatar option, saves
 * its catalog id as the selected avatar and shows that avatar's drawable. The avatar path writes
 * through the activity's avatarStore preferences and then reads the same key back, so the image
 * shows what the store now holds rather than the option passed in.
 */
package app.playback;

import android.widget.ImageView;

import account.preferences.AccountAvatarCatalog;
import account.preferences.AccountAvatarOption;
import app.review.ShareSettingsStore;
import cn.alravio.chenhua.CommerceAccountActivity;
import commerce.CommerceRightsCategoryUi;

import com.yixu.chenhua.R;

import java.text.SimpleDateFormat;

public final class CommerceCallback implements functions.Mapper {

    public final int kind;

    public final CommerceAccountActivity activity;

    public CommerceCallback(CommerceAccountActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        CommerceAccountActivity activity = this.activity;
        switch (kind) {
            case 0: {
                CommerceRightsCategoryUi category = (CommerceRightsCategoryUi) value;
                SimpleDateFormat simpleDateFormat = CommerceAccountActivity.timeFormat;
                int titleRes;
                // Titles follow the enum ordinal, so reordering or inserting category constants
                // changes which title shows. An ordinal past 5 calls androidx.activity.e_2.throwNoWhenBranchMatched() and
                // returns null.
                switch (category.category.ordinal()) {
                    case 0 -> titleRes = R.string.commerce_rights_voice_title;
                    case 1 -> titleRes = R.string.commerce_rights_share_card_title;
                    case 2 -> titleRes = R.string.commerce_rights_bgm_title;
                    case 3 -> titleRes = R.string.commerce_rights_theme_title;
                    case 4 -> titleRes = R.string.commerce_rights_other_title;
                    case 5 -> titleRes = R.string.commerce_rights_service_title;
                    default -> {
                        androidx.activity.e_2.throwNoWhenBranchMatched();
                        return null;
                    }
                }
                String string = activity.getString(titleRes);
                return string;
            }
            default: {
                AccountAvatarOption option = (AccountAvatarOption) value;
                SimpleDateFormat simpleDateFormat = CommerceAccountActivity.timeFormat;
                ShareSettingsStore store = activity.avatarStore;
                // The option is looked up again by its id, and it is the catalog entry's id that
                // gets saved, not option.id directly.
                AccountAvatarOption avatar = AccountAvatarCatalog.findById(option.id);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the getString a few lines below already sees the new id.
                store.prefs.edit().putString("selected_avatar", avatar.id).apply();
                ImageView imageView = activity.accountAvatar;
                ShareSettingsStore store2 = activity.avatarStore;
                String id = store2.prefs.getString("selected_avatar", null);
                imageView.setImageResource(AccountAvatarCatalog.findById(id).drawableRes);
                // This path returns Unit, while the kind-0 path returns a String, or null when no
                // title matches.
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
