/*
 * Holds the outcome of rendering a review share card: the produced files, the layout mode that was
 * requested, and two flags about multiple-image output. It is an immutable value type whose
 * equals, hashCode and toString all cover the same four fields.
 */
package app.review;

import java.util.ArrayList;

import androidx.activity.SharedSteps;

public final class ReviewShareCardRenderResult {
    public final ArrayList<java.io.File> files;
    public final ImageLayoutMode requestedMode;
    public final boolean renderedAsMultipleImages;
    public final boolean fellBackToMultipleImages;

    public ReviewShareCardRenderResult(ArrayList files, ImageLayoutMode requestedMode, boolean renderedAsMultipleImages, boolean fellBackToMultipleImages) {
        this.files = files;
        this.requestedMode = requestedMode;
        this.renderedAsMultipleImages = renderedAsMultipleImages;
        this.fellBackToMultipleImages = fellBackToMultipleImages;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReviewShareCardRenderResult)) {
            return false;
        }
        ReviewShareCardRenderResult result = (ReviewShareCardRenderResult) other;
        // files is compared with List.equals, so two results are equal when their lists hold equal
        // files in the same order, even if the lists are distinct objects. requestedMode is
        // compared by identity.
        return this.files.equals(result.files) && this.requestedMode == result.requestedMode && this.renderedAsMultipleImages == result.renderedAsMultipleImages && this.fellBackToMultipleImages == result.fellBackToMultipleImages;
    }

    @Override
    public final int hashCode() {
        // Combines files, requestedMode, renderedAsMultipleImages and fellBackToMultipleImages
        // with multiplier 31, matching the fields that equals compares. files and requestedMode
        // are dereferenced directly, so a null in either throws here.
        return Boolean.hashCode(this.fellBackToMultipleImages) + SharedSteps.hashBoolean((this.requestedMode.hashCode() + (this.files.hashCode() * 31)) * 31, 31, this.renderedAsMultipleImages);
    }

    @Override
    public final String toString() {
        // The output has the form ReviewShareCardRenderResult(files=..., requestedMode=...,
        // renderedAsMultipleImages=..., fellBackToMultipleImages=...), with the closing
        // parenthesis appended by the helper.
        StringBuilder stringBuilder = new StringBuilder("ReviewShareCardRenderResult(files=");
        stringBuilder.append(this.files);
        stringBuilder.append(", requestedMode=");
        stringBuilder.append(this.requestedMode);
        stringBuilder.append(", renderedAsMultipleImages=");
        stringBuilder.append(this.renderedAsMultipleImages);
        stringBuilder.append(", fellBackToMultipleImages=");
        return SharedSteps.appendBoolean(stringBuilder, this.fellBackToMultipleImages, ')');
    }
}
