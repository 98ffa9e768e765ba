package app.review;

import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Result callback of the review screen's launchers. Kind 0: the document chosen for saving the
 * selected recording (a Uri, null when cancelled); the recording is written there with the AIGC
 * rhythm and label. Kind 1: the return from a style's product page; entitlements are refreshed and
 * the style is applied once it is unlocked.
 */
public final class BaseActivity implements ActivityResultCallback {
    public final ShareCardPresenter presenter;
    public final int kind;

    public BaseActivity(ShareCardPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        ShareCardPresenter presenter = this.presenter;
        if (kind != 0) {
            ReviewItem item = presenter.lastStyle;
            ReviewShareCardStyle style = presenter.fallbackStyle;
            if (item != null && style != null) {
                presenter.prefetchAudio(new TaskAction(presenter, style, item, 0));
            }
            return;
        }
        Uri uri = (Uri) result;
        ReviewItem item = presenter.selectedStyle;
        if (uri == null || item == null) {
            return;
        }
        String message = "已保存这段声音。";
        try (OutputStream out = presenter.activity.getContentResolver().openOutputStream(uri, "w")) {
            File file = presenter.writeRhythmWav(item, new File(item.audioPath));
            Files.copy(file.toPath(), out);
        } catch (Exception e) {
            message = "这次没有保存成功。";
        }
        Toast.makeText(presenter.activity, message, Toast.LENGTH_SHORT).show();
    }
}
