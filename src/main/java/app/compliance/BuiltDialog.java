package app.compliance;

import android.widget.LinearLayout;

import app.effect.DialogPresenter;

import com.google.android.material.card.MaterialCardView;

/**
 * A dialog shell: the sheet, the vertical container callers fill, and the card around it.
 */
public final class BuiltDialog {
    public final DialogPresenter sheet;
    public final LinearLayout container;
    public final MaterialCardView card;

    public BuiltDialog(DialogPresenter sheet, LinearLayout container, MaterialCardView card) {
        this.sheet = sheet;
        this.container = container;
        this.card = card;
    }
}
