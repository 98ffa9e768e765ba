/*
 * Lets a constraint helper push its own visibility and elevation onto the views it references.
 * init records which of the two attributes the XML declared, and onAttachedToWindow uses those
 * flags to copy visibility and add elevation to each referenced view found in the parent
 * ConstraintLayout. Later setVisibility and setElevation calls, and each pre-layout pass, hand the
 * parent to applyLayoutFeatures instead. Subclasses supply updateWidget.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.solver.widgets.VirtualLayout;
import androidx.constraintlayout.widget.ConstraintHelper;

/**
 * Base helper for constraint helpers that can mirror their own visibility or elevation onto the
 * widgets they reference once attached to a layout.
 */
public abstract class VisibilityReferenceHelper extends ConstraintHelper {
    /**
     * Both flags are set only in init and only when the matching attribute appears in the XML, so
     * a helper built with null attrs keeps both false and onAttachedToWindow does nothing.
     */
    public boolean applyElevation;
    public boolean applyVisibility;

    public VisibilityReferenceHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, StyleableAttrs.helperAttrs);
            int attributeCount = styledAttributes.getIndexCount();
            for (int index = 0; index < attributeCount; index++) {
                int attribute = styledAttributes.getIndex(index);
                // 6 and 22 are the positions of android:visibility and android:elevation in helperAttrs
                if (attribute == 6) {
                    applyVisibility = true;
                } else if (attribute == 22) {
                    applyElevation = true;
                }
            }
            // The TypedArray must be recycled once its indices are read, because the framework
            // pools these arrays.
            styledAttributes.recycle();
        }
    }

    @Override
    public final void updatePreLayout(ConstraintLayout container) {
        applyLayoutFeatures(container);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Returns before looking at the parent when neither attribute was declared.
        if (!applyVisibility && !applyElevation) {
            return;
        }

        ViewParent parent = getParent();
        if (!(parent instanceof ConstraintLayout)) {
            return;
        }

        ConstraintLayout container = (ConstraintLayout) parent;
        int visibility = getVisibility();
        float elevation = getElevation();
        // Bounded by mCount rather than the array length. Ids with no matching view in
        // the container are skipped.
        for (int i = 0; i < mCount; i++) {
            int id = mIds[i];
            View referencedView = container.getViewById(id);
            if (referencedView != null) {
                if (applyVisibility) {
                    referencedView.setVisibility(visibility);
                }
                // Elevation is added to the view's current translationZ, not assigned: a view at
                // translationZ 2 under a helper with elevation 4 ends at 6. A zero or negative
                // elevation leaves it unchanged.
                if (applyElevation && elevation > 0.0f) {
                    referencedView.setTranslationZ(referencedView.getTranslationZ() + elevation);
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        applyToParent();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyToParent();
    }

    /**
     * Does nothing until the helper sits in a ConstraintLayout, so setter calls made before
     * attachment, or while the parent is another kind of layout, change only this view.
     */
    private void applyToParent() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }

    public abstract void updateWidget(VirtualLayout widget, int layoutWidth, int layoutHeight);
}
