/*
 * Keeps a TextView's input filters and transformation method in line with the enabled flag. When
 * enabled, this helper's own ByteUtils filter is appended once and the transformation is wrapped
 * in PartOrder. When disabled, every ByteUtils filter is dropped and the wrapper is removed.
 * setSelected changes the flag and reapplies both to the view.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import app.common.CommonUtils;

public final class EmojiTextViewHelper extends CommonUtils {

    public final TextView textView;
    public boolean enabled;
    public final ByteUtils emojiFilter;

    public EmojiTextViewHelper(TextView textView) {
        this.textView = textView;
        this.enabled = true;
        this.emojiFilter = new ByteUtils(textView);
    }

    @Override
    public final InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
        // Disabled: the indices of ByteUtils filters are collected and the rest are copied in
        // order, so [A, ByteUtils, B] becomes [A, B]. With no such filter, the same array is
        // returned.
        if (!this.enabled) {
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof ByteUtils) {
                    sparseArray.put(i, inputFilter);
                }
            }
            if (sparseArray.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - sparseArray.size()];
            int i2 = 0;
            for (int i3 = 0; i3 < length; i3++) {
                if (sparseArray.indexOfKey(i3) < 0) {
                    inputFilterArr2[i2] = inputFilterArr[i3];
                    i2++;
                }
            }
            return inputFilterArr2;
        }
        int length2 = inputFilterArr.length;
        // Enabled: presence is checked by identity with this helper's filter. If it is absent it
        // is appended, so [A, B] becomes [A, B, emojiFilter].
        for (int i4 = 0; i4 < length2; i4++) {
            if (inputFilterArr[i4] == this.emojiFilter) {
                return inputFilterArr;
            }
        }
        InputFilter[] inputFilterArr3 = new InputFilter[inputFilterArr.length + 1];
        System.arraycopy(inputFilterArr, 0, inputFilterArr3, 0, length2);
        inputFilterArr3[length2] = this.emojiFilter;
        return inputFilterArr3;
    }

    @Override
    public final boolean isInputEnabled() {
        return this.enabled;
    }

    @Override
    public final void setLoading(boolean loading) {
        // Only true reapplies the transformation; filters are left alone, and false does nothing.
        if (loading) {
            TextView textView = this.textView;
            textView.setTransformationMethod(applyTransformation(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setSelected(boolean z) {
        this.enabled = z;
        TextView textView = this.textView;
        textView.setTransformationMethod(applyTransformation(textView.getTransformationMethod()));
        textView.setFilters(applyFilters(textView.getFilters()));
    }

    @Override
    public final TransformationMethod applyTransformation(TransformationMethod transformationMethod) {
        if (this.enabled) {
            if (transformationMethod instanceof PartOrder) {
                return transformationMethod;
            }
            // Password transformations are never wrapped, and an existing PartOrder is not wrapped
            // twice. A null method becomes a PartOrder holding null.
            return transformationMethod instanceof PasswordTransformationMethod ? transformationMethod : new PartOrder(transformationMethod);
        }
        // Disabled: a PartOrder wrapper is replaced by the method it holds, and anything else is
        // returned as is.
        if (transformationMethod instanceof PartOrder) {
            return ((PartOrder) transformationMethod).originalMethod;
        }
        return transformationMethod;
    }
}
