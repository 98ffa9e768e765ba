/*
 * Handles a tap on one share-card style tile. If the flag is set, the card goes to the selector
 * and then the dialog closes. Otherwise, a premium card with an entitlement code closes the dialog
 * first and is then passed to the action handler.
 */
package app.review;

import android.view.View;
import app.effect.DialogPresenter;

public final class CardClickListener implements View.OnClickListener {
    public final boolean isSelected;
    public final RefreshCallback selector;
    public final ReviewShareCardStyle card;
    public final DialogPresenter dialog;
    public final CallbackAdapter actionHandler;

    public CardClickListener(boolean isSelected, RefreshCallback selector, ReviewShareCardStyle card, DialogPresenter dialog, CallbackAdapter actionHandler) {
        this.isSelected = isSelected;
        this.selector = selector;
        this.card = card;
        this.dialog = dialog;
        this.actionHandler = actionHandler;
    }

    @Override
    public final void onClick(View view) {
        ReviewShareCardStyle reviewShareCardStyle = card;
        androidx.appcompat.app.AppCompatDialog dialog2 = dialog;
        // The grid passes the style's unlock result as this flag. A locked card that is not
        // premium, or has no entitlement code, ignores the tap and leaves the dialog open.
        if (isSelected) {
            selector.invoke(reviewShareCardStyle);
            dialog2.dismiss();
        } else if (reviewShareCardStyle.premium && reviewShareCardStyle.entitlementCode != null) {
            dialog2.dismiss();
            actionHandler.invoke(reviewShareCardStyle);
        }
    }
}
