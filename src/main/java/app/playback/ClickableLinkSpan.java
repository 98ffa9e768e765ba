/*
 * Text span that runs a supplied no-argument callback when tapped and draws its text in the
 * accent_strong colour with the underline turned off.
 */
package app.playback;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.yixu.chenhua.R;

import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function0;

public final class ClickableLinkSpan extends ClickableSpan {
    public final Function0 action;
    public final LoginController resources;

    public ClickableLinkSpan(Function0 action, LoginController controller) {
        this.action = action;
        this.resources = controller;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // The colour is resolved from the controller's activity on every redraw, so that activity
        // must be non-null whenever the span is drawn.
        textPaint.setColor(ContextCompat.getColor(this.resources.activity, R.color.accent_strong));
        textPaint.setUnderlineText(false);
    }
}
