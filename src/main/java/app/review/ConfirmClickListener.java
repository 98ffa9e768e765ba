package app.review;

import android.view.View;

import app.lang.Artwork;
import app.effect.DialogPresenter;

/**
 * Confirms the user's style choice. If the chosen style is available, runs
 * the share action with the current selections and dismisses the dialog;
 * otherwise dismisses the dialog and passes the style to the handler.
 */
public final class ConfirmClickListener implements View.OnClickListener {
  public final WorkTask state;
  public final Artwork selectionRef;
  public final ShareCardAction shareCard;
  public final Artwork sourceRef;
  public final Artwork optionRef;
  public final DialogPresenter dialog;
  public final StyleActionHandler handler;

  public ConfirmClickListener(
      WorkTask state,
      Artwork selectionRef,
      ShareCardAction shareCard,
      Artwork sourceRef,
      Artwork optionRef,
      DialogPresenter dialog,
      StyleActionHandler handler) {
    this.state = state;
    this.selectionRef = selectionRef;
    this.shareCard = shareCard;
    this.sourceRef = sourceRef;
    this.optionRef = optionRef;
    this.dialog = dialog;
    this.handler = handler;
  }

  @Override
  public void onClick(View view) {
    // Selections are read from their holders at click time, so they reflect the latest choices.
    // invoke must return a non-null Boolean.
    if ((Boolean) state.invoke(selectionRef.value)) {
      // The share action runs before the dismiss.
      shareCard.invoke(selectionRef.value, sourceRef.value,
          optionRef.value);
      dialog.dismiss();
    } else {
      // This path dismisses first, then passes the style to the handler. The handler either
      // records it as the recent style or opens the product screen, depending on its action.
      dialog.dismiss();
      handler.invoke(selectionRef.value);
    }
  }
}
