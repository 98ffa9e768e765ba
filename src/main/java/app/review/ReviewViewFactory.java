/*
 * Static helpers for the review screen's mode labels. One builds a centred serif label with press
 * feedback; the other toggles a label between an active filled look and a plain look.
 */
package app.review;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.yixu.chenhua.R;

import androidx.core.content.ContextCompat;
import app.ui.anim.ViewAnimations;

public final class ReviewViewFactory {
    public static TextView createSerifLabel(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTypeface(Typeface.SERIF);
        textView.setTextSize(15.0f);
        // Gravity 17 centres the text both ways; without font padding, the text sits tightly
        // inside its own bounds.
        textView.setGravity(17);
        textView.setIncludeFontPadding(false);
        textView.setClickable(true);
        textView.setFocusable(true);
        ViewAnimations.INSTANCE.getClass();
        ViewAnimations.attachPressFeedback(textView, 0.985f);
        return textView;
    }

    /**
     * When filled, the text is orange on a rounded surface-coloured background with radius 22
     * units (44 px at scale 2.0). Otherwise, the text uses the primary colour and the background
     * is removed by passing null.
     */
    public static void applyCardStyle(Context context, TextView textView, boolean filled, float scale) {
        textView.setTextColor(ContextCompat.getColor(context, filled ? R.color.status_orange : R.color.text_primary));
        GradientDrawable gradientDrawable = null;
        if (filled) {
            int resolve = ContextCompat.getColor(context, R.color.review_card_surface);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setCornerRadius(22.0f * scale);
            gradientDrawable2.setColor(resolve);
            gradientDrawable = gradientDrawable2;
        }
        textView.setBackground(gradientDrawable);
    }
}
