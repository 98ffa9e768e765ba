/*
 * A three-argument function whose meaning depends on variant, with state and args cast differently
 * in each branch. Variant 0 saves the style id and a font key for the item's kind. It then starts
 * a share-card coroutine on the presenter's scope, unless the presenter's previous job is still
 * active, in which case it only shows a toast. Any other variant fills obj2 samples of pcm,
 * starting at absolute sample obj. Each sample sums four decaying tones whose onsets come from
 * state and whose frequencies come from args.
 */
package app.review;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.background.AppHelpers;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import cn.alravio.chenhua.MainActivity;

import java.util.Locale;

/**
 * Executes deferred actions bound at construction time, chosen by {@code variant}:
 * <ul>
 *   <li>{@code 0} — persist style and font prefs, then launch share card generation.</li>
 *   <li>otherwise — render a decaying chime into a 24 kHz PCM buffer.</li>
 * </ul>
 */
public final class ShareCardAction implements Function3 {
  public final int variant;
  public final Object state;
  public final Object args;

  public ShareCardAction(Object state, int variant, Object args) {
    this.variant = variant;
    this.state = state;
    this.args = args;
  }

  @Override
  public Object invoke(Object obj, Object obj2, Object obj3) {
    switch (variant) {
      case 0: {
        ShareCardPresenter presenter = (ShareCardPresenter) state;
        ReviewItem target = (ReviewItem) args;
        ReviewShareCardStyle style = (ReviewShareCardStyle) obj;
        ShareCardFont font = (ShareCardFont) obj2;
        ImageLayoutMode layoutMode = (ImageLayoutMode) obj3;
        ShareSettingsStore prefStore = presenter.prefStore;
        prefStore.saveStyleId(target.kind, style.styleId);
        ReviewKind kind = target.kind;
        SharedPreferences.Editor editor = prefStore.prefs.edit();
        // Locale.ROOT makes the lowercased kind name, and so the preference key, the same on every
        // device locale, including Turkish with its dotted i.
        String fontKey = "font_id_".concat(kind.name().toLowerCase(Locale.ROOT));
        // the stored font is always the default serif one
        FontRegistry.findFont("system_serif");
        editor.putString(fontKey, "system_serif").apply();
        MainActivity activity = presenter.activity;
        Job pendingJob = presenter.pendingJob;
        // Only one generation job runs at a time: an active pendingJob blocks a new launch, while
        // a null or finished one is replaced by the new job.
        if (pendingJob != null && pendingJob.isActive()) {
          Toast.makeText(activity, "正在生成上一组卡片。", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(activity, "正在生成分享卡片…", Toast.LENGTH_SHORT).show();
          presenter.pendingJob = CoroutineLauncher.launch(presenter.coroutineScope, null,
              new ShareCardCoroutine(presenter, target, style, font, layoutMode), 3);
        }
        return Unit.INSTANCE;
      }

      default: {
        double[] onsets = (double[]) state;
        double[] frequencies = (double[]) args;
        int startSample = (Integer) obj;
        int sampleCount = (Integer) obj2;
        float[] pcm = (float[]) obj3;
        for (int sample = 0; sample < sampleCount; sample++) {
          // t is absolute time in seconds, so the first sample of a block that starts at sample
          // 24000 has t = 1.0.
          double t = (startSample + sample) / 24000.0;
          double out = 0.0;
          for (int f = 0; f < 4; f++) {
            double dt = t - onsets[f];
            // A tone sounds only for dt between 0 and 2.4 s. Its level decays as exp(-1.7 dt) and
            // is scaled by clampUnit of dt / 0.08.
            if (!(dt < 0.0) && !(dt > 2.4)) {
              double env = Math.exp(-1.7 * dt) * AppHelpers.clampUnit(dt / 0.08);
              double phase = frequencies[f] * 6.283185307179586 * dt;
              // Each tone adds its fundamental plus its octave (twice the phase) at 0.28 of the
              // amplitude.
              out += (Math.sin(phase * 2.0) * 0.28 + Math.sin(phase)) * env;
            }
          }
          // The mix is scaled by 0.09 and faded by clampUnit((12 - t) / 1.2), whose argument
          // reaches 0 at t = 12 s. The result is limited to the range -0.2 to 0.2.
          pcm[sample] = AppHelpers.clampFloat(
              (float) (out * 0.09 * AppHelpers.clampUnit((12.0 - t) / 1.2)), -0.2F, 0.2F);
        }
        return Unit.INSTANCE;
      }
    }
  }
}
