/*
 * Routes a click to one of five behaviours chosen by command, and each branch casts the three
 * Object fields to its own types. Branches 0 and 1 write a chosen option into a shared Artwork
 * holder, then run the Action kept in a second holder so the view redraws. Branch 2 and default
 * close a DialogPresenter and pass a value to a callback. Branch 3 builds a single-choice payment
 * dialog. The constructor arguments must have the types the chosen branch casts to, or onClick
 * throws ClassCastException.
 */
package app.review;

import android.view.View;

import app.chunking.ListUtils;
import app.lang.Artwork;
import app.effect.DialogPresenter;
import functions.Action;
import app.playback.CommerceCallback;
import app.playback.PaymentChannelClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import account.preferences.AccountAvatarOption;

import cn.alravio.chenhua.CommercePurchaseActivity;

import commerce.AlipayPaymentVerifier;
import commerce.CommerceLabels;
import commerce.CommerceSuccess;

import com.yixu.chenhua.R;

import java.util.ArrayList;

/**
 * Click listener whose behaviour is chosen by {@code command}:
 * <ul>
 *   <li>{@code 0} — select a layout mode and refresh.</li>
 *   <li>{@code 1} — select a card style and refresh.</li>
 *   <li>{@code 2} — dismiss the dialog and report the chosen style.</li>
 *   <li>{@code 3} — show the payment method picker.</li>
 *   <li>otherwise — report the chosen option and dismiss the dialog.</li>
 * </ul>
 */
public final class ClickDispatcher implements View.OnClickListener {
  public final int command;
  public final Object target;
  public final Object ref;
  public final Object data;

  public ClickDispatcher(Object target, Object ref, Object data, int command) {
    this.command = command;
    this.target = target;
    this.ref = ref;
    this.data = data;
  }

  /**
   * This overload fills the same three fields as the general constructor; it only gives target and
   * ref a narrower compile-time type.
   */
  public ClickDispatcher(Artwork target, Object data, Artwork ref, int command) {
    this.command = command;
    this.target = target;
    this.data = data;
    this.ref = ref;
  }

  @Override
  public void onClick(View v) {
    switch (command) {
      case 0: {
        Artwork modeRef = (Artwork) target;
        ModeOptionRef option = (ModeOptionRef) data;
        Artwork updater = (Artwork) ref;
        // The new mode is stored before the updater runs, so the redraw reads the updated value.
        modeRef.value = option.mode;
        ((Action) updater.value).invoke();
        return;
      }

      case 1: {
        Artwork styleRef = (Artwork) target;
        StyleOptionRef optionRef = (StyleOptionRef) data;
        Artwork updater = (Artwork) ref;
        styleRef.value = optionRef.style;
        ((Action) updater.value).invoke();
        return;
      }

      case 2: {
        DialogPresenter dialog = (DialogPresenter) target;
        CallbackAdapter searcher = (CallbackAdapter) ref;
        ReviewShareCardStyle style = (ReviewShareCardStyle) data;
        // This branch dismisses the dialog before reporting the style, while default reports first
        // and dismisses after.
        dialog.dismiss();
        searcher.invoke(style);
        return;
      }

      case 3: {
        CommercePurchaseActivity activity = (CommercePurchaseActivity) target;
        CommerceSuccess product = (CommerceSuccess) ref;
        ArrayList<AlipayPaymentVerifier> providers = (ArrayList<AlipayPaymentVerifier>) data;
        showProviderDialog(activity, product, providers);
        return;
      }

      default: {
        CommerceCallback callback = (CommerceCallback) target;
        AccountAvatarOption provider = (AccountAvatarOption) ref;
        DialogPresenter dialog = (DialogPresenter) data;
        callback.invoke(provider);
        dialog.dismiss();
        return;
      }
    }
  }

  private static void showProviderDialog(
      CommercePurchaseActivity activity,
      CommerceSuccess product,
      ArrayList<AlipayPaymentVerifier> providers) {
    // The label list is pre-sized from the provider collection, and one label is added per
    // provider in list order, so labels and providers share indices.
    ArrayList<String> labels = new ArrayList<>(ListUtils.collectionSizeOrDefault(providers));
    for (AlipayPaymentVerifier provider : providers) {
      labels.add(CommerceLabels.paymentLabel(activity, "alipay"));
    }
    // -1 leaves no item checked
    int selected = -1;
    int index = 0;
    // The test reads only activity.selectedProvider. If it matches "alipay" ignoring case and the
    // list is non-empty, index 0 is checked; otherwise selected stays -1.
    for (AlipayPaymentVerifier provider : providers) {
      if ("alipay".equalsIgnoreCase(activity.selectedProvider)) {
        selected = index;
        break;
      }
      index++;
    }
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
    builder.setTitle(R.string.commerce_purchase_select_payment_method);
    // toArray with a String[0] argument returns a String[], which is also a CharSequence[], so the
    // cast holds.
    CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
    PaymentChannelClickListener listener = new PaymentChannelClickListener(providers, activity, product);
    builder.setSingleChoiceItems(items, selected, listener);
    // A null listener on the negative button still closes the dialog when that button is tapped.
    builder.setNegativeButton(R.string.commerce_close, null);
    builder.show();
  }
}
