/*
 * Runs one of four deferred tasks chosen by the kind fixed at construction. The tasks are:
 * delivering or storing a result for a request code, reporting a failed IntentSender launch as a
 * cancelled result, passing a payload to a ResultHolder's dispatcher, or hiding a tab view that is
 * no longer selected. All fields are final and only read in run.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.view.View;

import java.io.Serializable;

import delivery.ResultHolder;
import navigation.BottomNavController;
import result.ResultRecord;
import androidx.activity.result.ActivityResultCallback;

public final class n_2 implements Runnable {
    public final int a;
    public final int c;
    public final Object b;
    public final Object d;

    /**
     * Kind 0, 1 and 2 each have their own case; any other value, including the 3 set by the second
     * constructor, takes the tab-view branch.
     */
    public n_2(Object target, int requestCode, Object payload, int kind) {
        this.a = kind;
        this.b = target;
        this.c = requestCode;
        this.d = payload;
    }

    public n_2(int requestCode, BottomNavController target, View payload) {
        this.a = 3;
        this.c = requestCode;
        this.b = target;
        this.d = payload;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object payload = this.d;
        Object target = this.b;
        int requestCode = this.c;
        switch (kind) {
            case 0:
                final o_2 hostState = (o_2) target;
                Serializable resultData = (Serializable) ((androidx.fragment.app.n_2) payload).b;
                // A request code with no key in hostState.a is ignored: nothing is stored or
                // delivered.
                String requestKey = (String) hostState.a.get(requestCode);
                if (requestKey != null) {
                    ResultRecord contractRecord = (ResultRecord) hostState.e.get(requestKey);
                    ActivityResultCallback registeredCallback = contractRecord != null ? contractRecord.callback : null;
                    // With no record, or a record whose callback is null, the key is removed from
                    // g and the result is kept in f under that key.
                    if (registeredCallback == null) {
                        hostState.g.remove(requestKey);
                        hostState.f.put(requestKey, resultData);
                    } else {
                        ActivityResultCallback activityResultCallback = contractRecord.callback;
                        // The callback runs only when d.remove reports that the key was present;
                        // otherwise the result goes nowhere.
                        if (hostState.d.remove(requestKey)) {
                            activityResultCallback.onActivityResult(resultData);
                        }
                    }
                }
                break;
            case 1:
                o_2 hostState2 = (o_2) target;
                // Result code 0 is Activity.RESULT_CANCELED, and the exception rides along as an
                // extra.
                hostState2.a(requestCode, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) payload));
                break;
            case 2:
                ((ResultHolder) target).dispatcher.deliver(requestCode, payload);
                break;
            default:
                BottomNavController view = (BottomNavController) target;
                int selectedIndex = requestCode;
                View previousView = (View) payload;
                // Only a view whose index differs from the current tab is hidden (8 is View.GONE).
                // Its alpha and translation are reset so a later show starts from full opacity at
                // its normal position.
                if (selectedIndex != view.currentTab) {
                    previousView.setVisibility(8);
                    previousView.setAlpha(1.0f);
                    previousView.setTranslationY(0.0f);
                    break;
                }
                break;
        }
    }
}
