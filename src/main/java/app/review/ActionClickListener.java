/*
 * Forwards each click to the stored Action. The command value is kept in a public field, but every
 * branch of the switch, default included, makes the same single invoke call and then returns.
 */
package app.review;

import android.view.View;

import functions.Action;

/**
 * Runs the stored {@link Action} on click; every {@code command} value does the same.
 */
public final class ActionClickListener implements View.OnClickListener {
  public final int command;
  public final Action action;

  public ActionClickListener(Action action, int command) {
    this.command = command;
    this.action = action;
  }

  @Override
  public void onClick(View v) {
    // Any int reaches an invoke, negatives and values above 10 through default, so command never
    // changes what a click does.
    switch (command) {
      case 0: {
        action.invoke();
        return;
      }

      case 1: {
        action.invoke();
        return;
      }

      case 2: {
        action.invoke();
        return;
      }

      case 3: {
        action.invoke();
        return;
      }

      case 4: {
        action.invoke();
        return;
      }

      case 5: {
        action.invoke();
        return;
      }

      case 6: {
        action.invoke();
        return;
      }

      case 7: {
        action.invoke();
        return;
      }

      case 8: {
        action.invoke();
        return;
      }

      case 9: {
        action.invoke();
        return;
      }

      case 10: {
        action.invoke();
        return;
      }

      default: {
        action.invoke();
        return;
      }
    }
  }
}
