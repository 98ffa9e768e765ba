/*
 * Runs one of three actions for a single review item on behalf of a ShareCardPresenter, chosen by
 * kind. It can save the item's audio through the presenter's pick launcher, share it as a WAV
 * through the system chooser, or show the share card dialog. Each path returns kotlin.Unit so the
 * task fits the Action interface.
 */
package app.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.morning.MorningHub;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class AudioShareTask implements functions.Action {
    public final int kind;

    public final ShareCardPresenter owner;
    public final ReviewItem payload;

    public AudioShareTask(ShareCardPresenter owner, ReviewItem payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Kind 0 saves and 1 shares; every other value, including negatives, shows the share card.
     */
    @Override public Object invoke() {
        switch (this.kind) {
            case 0:
                return launchAudioSave();
            case 1:
                return shareAudio();
            default:
                return showShareCard();
        }
    }

    public final kotlin.Unit showShareCard() {
        owner.showShareCardDialog(payload);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * The launcher receives only the suggested file name, so the item is kept on the presenter in
     * selectedStyle before launching.
     */
    public final kotlin.Unit launchAudioSave() {
        ShareCardPresenter presenter = this.owner;
        presenter.selectedStyle = this.payload;
        presenter.audioPickLauncher.launch(buildAudioFileName());
        return kotlin.Unit.INSTANCE;
    }

    public final kotlin.Unit shareAudio() {
        ShareCardPresenter presenter = this.owner;
        Object obj;
        Context context = presenter.activity;
        ReviewItem item = this.payload;
        File file = new File(item.audioPath);
        String string = "这段声音暂时不在本机。";
        // The first toast message stays when the item is flagged unavailable or its file is gone,
        // and no write is attempted in that case.
        if (item.audioAvailable && file.exists()) {
            // Any Throwable from writeRhythmWav is turned into a Failure value instead of
            // propagating, so a failed write falls through to the second toast message.
            try {
                obj = presenter.writeRhythmWav(item, file);
            } catch (Throwable th) {
                obj = new app.tuple.Failure(th);
            }
            if (app.tuple.Result.exceptionOrNull(obj) == null) {
                file = (File) obj;
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, presenter.activity.getPackageName() + ".fileprovider", file);
                Intent addFlags = new Intent("android.intent.action.SEND");
                presenter.fileStore.getClass();
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
                // content URI.
                addFlags.setType("audio/wav").putExtra("android.intent.extra.STREAM", uri).putExtra("android.intent.extra.SUBJECT", this.payload.typeLabel + " " + this.payload.dateTimeLabel).putExtra("android.intent.extra.TEXT", MorningHub.buildShareCaption(this.payload)).addFlags(1);
                context.startActivity(Intent.createChooser(addFlags, "分享这段声音"));
                return kotlin.Unit.INSTANCE;
            }
            string = "这次没有准备好标识文件。";
        }
        Toast.makeText(context, string, 0).show();
        return kotlin.Unit.INSTANCE;
    }

    public String buildAudioFileName() {
        // Example: typeLabel "Wake/Up" yields "Wake_Up_AI生成_" followed by the formatted time and
        // ".wav". The filter runs over the whole name, but the date pattern only produces digits
        // and an underscore, so only the label can contain these characters.
        ReviewItem item = this.payload;
        // Replace characters that are not allowed in file names.
        String replaceAll = Pattern.compile("[\\\\/:*?\"<>|]").matcher(item.typeLabel + "_AI生成_" + new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(new Date(item.timeMillis)) + ".wav").replaceAll("_");
        replaceAll.getClass();
        return replaceAll;
    }
}
