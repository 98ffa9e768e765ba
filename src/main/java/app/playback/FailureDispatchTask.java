/*
 * Runnable that reports a login failure on a LoginController. It always shows the message and
 * field that the controller derives from the exception. Phase 0 first clears the code-sending flag
 * and refreshes the UI, while phase 1 and every other value clear the submitting state instead.
 */
package app.playback;

public final class FailureDispatchTask implements Runnable {
    public final int phase;
    public final LoginController target;
    public final Exception error;

    public FailureDispatchTask(LoginController loginController, Exception exception, int phase) {
        this.phase = phase;
        this.target = loginController;
        this.error = exception;
    }

    @Override
    public final void run() {
        int phase = this.phase;
        LoginController loginController;
        Exception error = this.error;
        // Case 1 and the default fall-through run the same three steps, so any phase other than 0
        // behaves like phase 1.
        switch (phase) {
            default: {
                break;
            }
            case 1: {
                loginController = this.target;
                loginController.setSubmitting(false);
                loginController.showError(loginController.errorMessageFor(error), loginController.fieldForError(error));
                return;
            }
            case 0: {
                loginController = this.target;
                // sendingCode is cleared before updateUi, so the refreshed UI no longer shows a
                // code request in progress when the error appears.
                loginController.sendingCode = false;
                loginController.updateUi();
                loginController.showError(loginController.errorMessageFor(error), loginController.fieldForError(error));
                return;
            }
        }
        loginController = this.target;
        loginController.setSubmitting(false);
        loginController.showError(loginController.errorMessageFor(error), loginController.fieldForError(error));
    }
}
