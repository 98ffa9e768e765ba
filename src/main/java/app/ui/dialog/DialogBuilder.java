/*
 * Builds Material-styled alert dialogs on top of AlertBuilder. The constructor wraps the caller's
 * context in the Material alert dialog theme overlay, then reads the background insets and surface
 * colour from that theme and prepares a shape drawable. create() builds the dialog and places that
 * drawable, inset, behind its window. The insets are shared by the window background and the decor
 * view's touch listener. The title, message and button setters resolve string resources through
 * the themed context held in DialogParams.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.yixu.chenhua.R;

import androidx.appcompat.app.AlertDialog;
import app.ui.alert.AlertBuilder;
import app.ui.alert.DialogParams;


import com.google.android.material.internal.ThemeEnforcement;

import java.util.WeakHashMap;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import androidx.core.content.ContextCompat;

import com.google.android.material.shape.ShapeAppearanceModel;

import com.google.android.material.shape.MaterialShapeDrawable;

import styleable.Styleables;

import androidx.appcompat.view.ContextThemeWrapper;

import androidx.core.view.ViewCompat;

public final class DialogBuilder extends AlertBuilder {
    /**
     * The surface-coloured background shape built by the constructor; create() gives it the
     * elevation of the dialog's decor view.
     */
    public final MaterialShapeDrawable backgroundDrawable;
    /**
     * Insets in left, top, right, bottom order, already swapped for right-to-left layouts;
     * create() uses them both for the window background and for the touch listener.
     */
    public final Rect backgroundInsets;

    public DialogBuilder(Context context) {
        // Both helpers are static because they must run before super(); each resolves
        // materialAlertDialogTheme, and a missing attribute yields 0.
        super(themedContext(context), materialThemeResId(context));
        // params holds the themed context passed to super, so every attribute below comes from the
        // dialog theme rather than the caller's theme.
        Context dialogContext = ((DialogParams) params).context;
        Resources.Theme theme = dialogContext.getTheme();

        // This first read goes through ThemeEnforcement and is released at once; only its theme
        // checks matter, since the same attributes are read again just below.
        ThemeEnforcement.obtainStyledAttributes(dialogContext, null, Styleables.alertDialogAttrs, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents).recycle();
        int color;
        TypedArray attributes = dialogContext.obtainStyledAttributes(null, Styleables.alertDialogAttrs, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        // As read here, indices 0 to 3 of alertDialogAttrs hold the bottom, end, start and top
        // insets; each falls back to the Material default dimension when the style leaves it
        // unset.
        int insetStart = attributes.getDimensionPixelSize(2, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start));
        int insetTop = attributes.getDimensionPixelSize(3, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_top));
        int insetEnd = attributes.getDimensionPixelSize(1, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end));
        int insetBottom = attributes.getDimensionPixelSize(0, dialogContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_bottom));
        attributes.recycle();
        // right-to-left layouts swap the start and end insets
        if (dialogContext.getResources().getConfiguration().getLayoutDirection() == 1) {
            this.backgroundInsets = new Rect(insetEnd, insetTop, insetStart, insetBottom);
        } else {
            this.backgroundInsets = new Rect(insetStart, insetTop, insetEnd, insetBottom);
        }
        // The helper throws when colorSurface does not resolve; a resource id is turned into a
        // colour, otherwise data already holds the colour.
        TypedValue surfaceValue = app.background.AppHelpers.resolveAttributeOrThrow(dialogContext, R.attr.colorSurface, DialogBuilder.class.getCanonicalName());
        int resourceId = surfaceValue.resourceId;
        if (resourceId != 0) {
            color = ContextCompat.getColor(dialogContext, resourceId);
        } else {
            color = surfaceValue.data;
        }
        TypedArray backgroundAttributes = dialogContext.obtainStyledAttributes(null, Styleables.alertDialogAttrs, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        // When the dialog style sets index 4, that colour replaces the surface colour as the fill.
        int backgroundColor = backgroundAttributes.getColor(4, color);
        backgroundAttributes.recycle();
        MaterialShapeDrawable background = new MaterialShapeDrawable(dialogContext, null, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        // The drawable picks up the theme's elevation overlay, which takes effect once create()
        // sets an elevation.
        background.initializeElevationOverlay(dialogContext);
        background.setFillColor(ColorStateList.valueOf(backgroundColor));
        int sdk = Build.VERSION.SDK_INT;
        // dialogCornerRadius exists only from API 28; on older versions the shape keeps the
        // corners of the Material alert style.
        if (sdk >= 28) {
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
            // Converts to pixels, so for example 8dp becomes 24 px on a display density of 3.
            float dimension = typedValue.getDimension(((DialogParams) params).context.getResources().getDisplayMetrics());
            // 5 is TypedValue.TYPE_DIMENSION
            if (typedValue.type == 5 && dimension >= 0.0f) {
                ShapeAppearanceModel.Builder builder = background.getShapeAppearanceModel().toBuilder();
                builder.setTopLeftCornerSize(dimension);
                builder.setTopRightCornerSize(dimension);
                builder.setBottomRightCornerSize(dimension);
                builder.setBottomLeftCornerSize(dimension);
                background.setShapeAppearanceModel(builder.build());
            }
        }
        this.backgroundDrawable = background;
    }

    private static Context themedContext(Context context) {
        TypedValue themeValue = com.google.android.material.resources.MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
        // With no dialog theme, only the Material overlay applies; otherwise the dialog theme is
        // stacked on top of it.
        int themeResId = themeValue == null ? 0 : themeValue.data;
        Context overlayContext = MaterialThemeOverlay.wrap(context, null, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        return themeResId != 0 ? new ContextThemeWrapper(overlayContext, themeResId) : overlayContext;
    }

    private static int materialThemeResId(Context context) {
        TypedValue themeValue = com.google.android.material.resources.MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
        return themeValue == null ? 0 : themeValue.data;
    }

    @Override // AlertBuilder
    public final AlertDialog create() {
        // The window exists only once super.create() has built the dialog from params, so the
        // background and touch listener are replaced after this call.
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        MaterialShapeDrawable background = this.backgroundDrawable;
        if (background != null) {
            background.setElevation(ViewCompat.getElevation(decorView));
        }
        Rect insets = this.backgroundInsets;
        // The inset leaves a transparent margin, and the visible card sits inside the window by
        // backgroundInsets.
        window.setBackgroundDrawable(new InsetDrawable(background, insets.left, insets.top, insets.right, insets.bottom));
        // The listener receives the dialog and the same insets that placed the background.
        decorView.setOnTouchListener(new OutsideTouchListener(dialog, insets));
        return dialog;
    }

    @Override // AlertBuilder
    public final DialogBuilder setIcon(int iconId) {
        throw null;
    }

    public final void setMessage(int messageId) {
        DialogParams dialogParams = (DialogParams) params;
        // getText keeps any styled spans of the string resource, and it resolves through the
        // themed dialog context.
        dialogParams.message = dialogParams.context.getText(messageId);
    }

    public final void setTitle(int titleId) {
        DialogParams dialogParams = (DialogParams) params;
        dialogParams.title = dialogParams.context.getText(titleId);
    }

    /**
     * Sets the negative button text, without a listener: tapping it only dismisses the dialog.
     */
    public final void setNegativeButton(int textId) {
        super.setNegativeButton(textId, null);
    }

    @Override // AlertBuilder
    public final DialogBuilder setButton(int textId, DialogInterface.OnClickListener onClickListener) {
        throw null;
    }

    public final void setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener) {
        // Forwards to AlertBuilder's setButton with the listener, not to this class's own
        // setButton override.
        super.setButton(textId, onClickListener);
    }
}
