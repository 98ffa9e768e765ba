/*
 * Guards EmojiTextViewHelper. Filters, transformations and loading are passed to it only when
 * EmojiCompat is configured; otherwise the inputs come back unchanged.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import app.common.CommonUtils;

public final class EmojiTextHelperDelegate extends CommonUtils {

    public final EmojiTextViewHelper helper;

    public EmojiTextHelperDelegate(TextView textView) {
        this.helper = new EmojiTextViewHelper(textView);
    }

    @Override
    public final InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
        if (EmojiCompat.isConfigured()) {
            return this.helper.applyFilters(inputFilterArr);
        }
        return inputFilterArr;
    }

    @Override
    public final boolean isInputEnabled() {
        return this.helper.enabled;
    }

    @Override
    public final void setLoading(boolean loading) {
        if (!EmojiCompat.isConfigured()) {
            return;
        }
        this.helper.setLoading(loading);
    }

    @Override
    public final void setSelected(boolean z) {
        // Without EmojiCompat the flag is only stored, leaving the view's filters and
        // transformation untouched, while isInputEnabled still reports it.
        if (!(EmojiCompat.isConfigured())) {
            this.helper.enabled = z;
        } else
            this.helper.setSelected(z);
    }

    @Override
    public final TransformationMethod applyTransformation(TransformationMethod transformationMethod) {
        if (EmojiCompat.isConfigured()) {
            return this.helper.applyTransformation(transformationMethod);
        }
        return transformationMethod;
    }
}
