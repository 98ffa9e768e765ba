/*
 * Bundles the product activity's callbacks into one Action. The index fixed at construction
 * chooses the callback: reading intent extras, opening the orders screen, showing download toasts,
 * creating an audio player, showing loading or resetting the play button.
 */
package app.playback;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.CommerceProductActivity;

import com.yixu.chenhua.R;

import functions.Action;
import kotlin.Unit;
import media.cache.AudioPlayer;

public final class ProductActivityProvider implements Action {
    private final int index;
    private final CommerceProductActivity activity;

    public ProductActivityProvider(CommerceProductActivity self, int index) {
        this.index = index;
        this.activity = self;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        Unit u = Unit.INSTANCE;
        CommerceProductActivity this$0 = this.activity;
        switch (i) {
            case 0:
                // Indexes 0, 4 and 5 return the product id, style id and content code extras, or
                // null when the extra is absent.
                return this$0.getIntent().getStringExtra("commerce_product_id");
            case 1:
                this$0.launchIntent(new Intent(this$0, CommerceOrdersActivity.class));
                return u;
            case 2:
                Toast.makeText(this$0, "正在下载试听资源", 0).show();
                return u;
            case 3:
                Toast.makeText(this$0, "正在下载完整曲目", 0).show();
                return u;
            case 4:
                return this$0.getIntent().getStringExtra("commerce_style_id");
            case 5:
                return this$0.getIntent().getStringExtra("commerce_content_code");
            case 6:
                // The player gets a provider with index 8, which falls to the default branch and
                // resets the play button label.
                return new AudioPlayer(this$0, new ProductActivityProvider(this$0, 8));
            case 7:
                this$0.showLoading();
                return u;
            default:
                // The play button may be unset, so the label is reset only when the button exists.
                TextView textView = this$0.playButton;
                if (textView != null) {
                    textView.setText(R.string.commerce_product_preview_play);
                }
                return u;
        }
    }
}
