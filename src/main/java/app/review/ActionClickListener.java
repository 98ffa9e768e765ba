package app.review;

import android.view.View;

import app.function.Action;

/**
 * Runs the stored {@link Action} on click; every {@code command} value does the same.
 */
public final class ActionClickListener implements View.OnClickListener {
  /**
   * Stored, but it does not change behaviour. Values 0–10 and the default branch all run the
   * action.
   */
  public final int command;
  public final Action action;

  public ActionClickListener(Action action, int command) {
    this.command = command;
    this.action = action;
  }

  @Override
  public void onClick(View v) {
    switch (command) {
      case 0: {
        action.refresh();
        return;
      }

      case 1: {
        action.refresh();
        return;
      }

      case 2: {
        action.refresh();
        return;
      }

      case 3: {
        action.refresh();
        return;
      }

      case 4: {
        action.refresh();
        return;
      }

      case 5: {
        action.refresh();
        return;
      }

      case 6: {
        action.refresh();
        return;
      }

      case 7: {
        action.refresh();
        return;
      }

      case 8: {
        action.refresh();
        return;
      }

      case 9: {
        action.refresh();
        return;
      }

      case 10: {
        action.refresh();
        return;
      }

      default: {
        action.refresh();
        return;
      }
    }
  }
}
