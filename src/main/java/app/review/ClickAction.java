/*
 * Routes one click to one of fourteen behaviours chosen by the kind given at construction, and
 * each behaviour casts the stored target to the type that branch needs. Most branches just invoke,
 * dismiss or send a back-press to their target. The others gate an update check on stored privacy
 * consent, start a file launcher with a timestamped name, clear a text field, or toggle password
 * masking. Both fields are final, so a given listener always runs the same branch.
 */
package app.review;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.emoji2.text.t_2;
import androidx.emoji2.text.TextBinding;

import app.briefing.DispatchAction;
import app.effect.DialogPresenter;
import app.playback.AccountPageActivity;
import app.playback.CatalogRefreshAction;
import app.tuple.LazyValue;
import app.ui.actions.SessionActionCallback;
import app.update.UpdateManager;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.MainActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.yixu.chenhua.R;

import androidx.activity.result.ActivityResultLauncher;

import textfield.ClearableInput;
import textfield.PasswordField;
import textfield.Refresher;

import app.text.StringUtils;

public final class ClickAction implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 12 each have their own branch, and every other value, 13
     * included, toggles password visibility.
     */
    public final int kind;

    /**
     * Cast on each click to the type the kind expects, so a mismatched pair fails with
     * ClassCastException only when clicked, not when the listener is built.
     */
    public final Object target;

    public ClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((DeferredAction) this.target).invoke();
                break;
            case 1:
                ((MaterialDatePicker) this.target).dismiss();
                break;
            case 2:
                TextBinding binding = (TextBinding) this.target;
                // Mode 0 is MODE_PRIVATE. Missing keys read as 0 and false, so before any consent
                // is stored the version check fails and the click does nothing.
                SharedPreferences prefs = ((MainActivity) binding.activity).getApplicationContext()
                        .getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                int acceptedVersion = prefs.getInt("accepted_version", 0);
                // only check for updates once the current privacy terms are accepted and not being withdrawn
                if (acceptedVersion >= 20260816 && !prefs.getBoolean("withdrawal_pending", false)) {
                    LazyValue updateManagerLazyValue = (LazyValue) binding.lazyUpdateManager;
                    UpdateManager updateManager = (UpdateManager) updateManagerLazyValue.getValue();
                    CharSequence updateSource = updateManager.manifestUrl;
                    // With no manifest URL configured the user gets a short toast instead of a
                    // check; only a non-blank URL reaches checkForUpdate.
                    if (StringUtils.isBlank(updateSource)) {
                        int messageRes = R.string.update_toast_source_missing;
                        Toast.makeText(updateManager.activity, messageRes, 0).show();
                    } else {
                        updateManager.checkForUpdate(true);
                    }
                }
                break;
            case 3:
                ((AccountPageActivity) this.target).getOnBackPressedDispatcher().onBackPressed();
                break;
            case 4:
                SessionActionCallback callback = (SessionActionCallback) this.target;
                callback.invoke();
                break;
            case 5:
                ((app.dream.DeferredAction) this.target).invoke();
                break;
            case 6:
                ((DialogPresenter) this.target).dismiss();
                break;
            case 7:
                ((CommerceBaseActivity) this.target).getOnBackPressedDispatcher().onBackPressed();
                break;
            case 8:
                ((DispatchAction) this.target).invoke();
                break;
            case 9:
                ((CatalogRefreshAction) this.target).invoke();
                break;
            case 10:
                // Builds a name from the current clock, such as chenhua-pickup-12345.jsonl when it
                // reads 12345 ms, and passes it as the launch input.
                StringBuilder nameBuilder = new StringBuilder("chenhua-pickup-");
                nameBuilder.append(System.currentTimeMillis());
                nameBuilder.append(".jsonl");
                String fileName = nameBuilder.toString();
                Object launcherObj = ((t_2) this.target).launcher;
                ((ActivityResultLauncher) launcherObj).launch(fileName);
                break;
            case 11:
                ClearableInput clearableInput = (ClearableInput) this.target;
                EditText input = clearableInput.editText;
                // A missing EditText makes the click a no-op; a null Editable skips the clear, but
                // refreshState still runs.
                if (input != null) {
                    Editable text = input.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearableInput.refreshState();
                }
                break;
            case 12:
                ((Refresher) this.target).refresh();
                break;
            default:
                // Kinds not matched above land here, switching between masked and plain display.
                PasswordField passwordField = (PasswordField) this.target;
                EditText field = passwordField.editText;
                if (field != null) {
                    // Captured before the swap; getSelectionEnd gives -1 when there is no cursor,
                    // which the later guard skips.
                    int selectionEnd = field.getSelectionEnd();
                    EditText currentField = passwordField.editText;
                    boolean masked;
                    // Masked means the current transformation is a PasswordTransformationMethod;
                    // any other transformation, or none, counts as shown, so the click masks it.
                    if (currentField != null && currentField.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        masked = true;
                    } else {
                        masked = false;
                    }
                    if (masked) {
                        passwordField.editText.setTransformationMethod(null);
                    } else {
                        passwordField.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // switching the transformation resets the cursor, so restore it
                    if (selectionEnd >= 0) {
                        passwordField.editText.setSelection(selectionEnd);
                    }
                    // Called only after the new transformation and cursor position are in place.
                    passwordField.refreshState();
                }
        }
    }
}
