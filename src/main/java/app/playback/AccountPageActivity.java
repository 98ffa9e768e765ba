/*
 * Base screen for account pages. onCreate shows the page only when the stored accepted consent
 * version is at least minimumVersion and no withdrawal is pending; otherwise it finishes at once.
 * When the page is shown, onCreate inflates a shared layout, binds its views into public fields,
 * sets the title from getTitleResId and wires the back button. Subclasses then switch between
 * states: showLoading and showError show the state panel and hide the scroll area and footer,
 * while showContent empties content and footer and reveals the scroll area. These methods need a
 * successful onCreate first.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.review.ActionClickListener;
import app.review.ClickAction;
import com.yixu.chenhua.R;

import java.util.WeakHashMap;

public abstract class AccountPageActivity extends androidx.appcompat.app.AppCompatActivity  {
	public LinearLayout content;
	public LinearLayout footer;
	public View statePanel;
	public ProgressBar stateProgress;
	public TextView stateText;
	public Button stateAction;
	public NestedScrollView scroll;

	/**
	 * Supplies the string resource for the page title; it is read once during onCreate.
	 */
	public abstract int getTitleResId();

	@Override
	public void onCreate(Bundle bundle) {
		// The global theme is applied before super.onCreate, while applyTheme runs only after the
		// layout has been inflated below.
		ThemeApplier.applyGlobalTheme(this);
		super.onCreate(bundle);
		// Mode 0 is Context.MODE_PRIVATE. A missing accepted_version reads as 0, which is below
		// the minimum, so a fresh install takes the finish() path.
		var consentPref = getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
		int minimumVersion = 20260816;
		// The page is only shown while the current privacy consent is accepted and not being withdrawn
		if (consentPref.getInt("accepted_version", 0) >= minimumVersion && !consentPref.getBoolean("withdrawal_pending", false)) {
			androidx.activity.m0_2 backCallback = androidx.activity.m0_2.b;
			androidx.activity.u_2.a(this, new androidx.activity.n0_2(backCallback), new androidx.activity.n0_2(backCallback));
			setContentView(R.layout.activity_account_page);
			ThemeApplier.applyTheme(this);
			View rootView = findViewById(R.id.accountPageRoot);
			// Each getClass() call on a looked-up view throws NullPointerException when the layout
			// lacks that id, so a mismatched layout fails here rather than later.
			rootView.getClass();
			androidx.activity.e_2 insetsListener = new androidx.activity.e_2(14);
			androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
			// Requests an insets pass right away, so the listener set above runs for the current
			// window instead of waiting for the next change.
			androidx.core.view.ViewCompat.requestApplyInsets(rootView);
			View contentView = findViewById(R.id.layoutAccountPageContent);
			contentView.getClass();
			content = (LinearLayout) contentView;
			View footerView = findViewById(R.id.layoutAccountPageFooter);
			footerView.getClass();
			footer = (LinearLayout) footerView;
			View stateView = findViewById(R.id.layoutAccountPageState);
			stateView.getClass();
			statePanel = stateView;
			View progressView = findViewById(R.id.progressAccountPage);
			progressView.getClass();
			stateProgress = (ProgressBar) progressView;
			View stateTextView = findViewById(R.id.tvAccountPageState);
			stateTextView.getClass();
			stateText = (TextView) stateTextView;
			View stateActionView = findViewById(R.id.btnAccountPageStateAction);
			stateActionView.getClass();
			stateAction = (Button) stateActionView;
			View scrollView = findViewById(R.id.scrollAccountPage);
			scrollView.getClass();
			scroll = (NestedScrollView) scrollView;

			TextView titleView = findViewById(R.id.tvAccountPageTitle);
			titleView.setText(getTitleResId());

			ImageButton backButton = findViewById(R.id.btnAccountPageBack);
			backButton.setOnClickListener(new ClickAction(3, this));
			return;
		}
		// Reached when consent is missing, below the minimum or being withdrawn. No view field is
		// assigned on this path, so the getters and show methods below would throw if called.
		finish();
	}

	/**
	 * Scales by display density and truncates toward zero: at density 2.75, 16 dp gives 44 px, and
	 * 10 dp gives 27.5, which is cut to 27.
	 */
	public final int dpToPx(int dp) {
		var metrics = getResources().getDisplayMetrics();
		return (int) (dp * metrics.density);
	}

	/**
	 * Throws Kotlin's uninitialized-property exception rather than returning null when onCreate
	 * never bound the field.
	 */
	public final LinearLayout getContent() {
		LinearLayout layout = content;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("content");
			throw null;
		}
		return layout;
	}

	public final LinearLayout getFooter() {
		LinearLayout layout = footer;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("footer");
			throw null;
		}
		return layout;
	}

	/**
	 * Clears both containers so the caller can refill content from scratch; 8 is View.GONE and 0
	 * is View.VISIBLE. The footer is left empty and hidden, so a page that fills it must make it
	 * visible again.
	 */
	public final void showContent() {
		getContent().removeAllViews();
		getFooter().removeAllViews();
		View view = statePanel;
		if (view == null) {
			Intrinsics.throwUninitializedPropertyAccessException("statePanel");
			throw null;
		}
		view.setVisibility(8);
		View scrollView = scroll;
		if (scrollView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("scroll");
			throw null;
		}
		scrollView.setVisibility(0);
		getFooter().setVisibility(8);
	}

	/**
	 * message is a string resource id. The spinner is shown with that text, and the action button,
	 * scroll area and footer are hidden.
	 */
	public final void showLoading(int message) {
		View panelView = statePanel;
		if (panelView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("statePanel");
			throw null;
		}
		panelView.setVisibility(0);
		View progressView = stateProgress;
		if (progressView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateProgress");
			throw null;
		}
		progressView.setVisibility(0);
		TextView textView = stateText;
		if (textView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateText");
			throw null;
		}
		textView.setText(message);
		Button actionButton = stateAction;
		if (actionButton == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateAction");
			throw null;
		}
		actionButton.setVisibility(8);
		View scrollView = scroll;
		if (scrollView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("scroll");
			throw null;
		}
		scrollView.setVisibility(8);
		getFooter().setVisibility(8);
	}

	/**
	 * Works like showLoading but without the spinner. The action button appears only when both
	 * actionResId and action are non-null. With either one null, the button is hidden and its
	 * listener cleared, so an action left from an earlier error cannot fire.
	 */
	public final void showError(int message, Integer actionResId, functions.Action action) {
		View panelView = statePanel;
		if (panelView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("statePanel");
			throw null;
		}
		panelView.setVisibility(0);
		View progressView = stateProgress;
		if (progressView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateProgress");
			throw null;
		}
		progressView.setVisibility(8);
		TextView textView = stateText;
		if (textView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateText");
			throw null;
		}
		textView.setText(message);
		View scrollView = scroll;
		if (scrollView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("scroll");
			throw null;
		}
		scrollView.setVisibility(8);
		getFooter().setVisibility(8);
		if (actionResId != null && action != null) {
			Button actionButton = stateAction;
			if (actionButton == null) {
				Intrinsics.throwUninitializedPropertyAccessException("stateAction");
				throw null;
			}
			actionButton.setText(actionResId.intValue());
			Button actionButtonVisible = stateAction;
			if (actionButtonVisible == null) {
				Intrinsics.throwUninitializedPropertyAccessException("stateAction");
				throw null;
			}
			actionButtonVisible.setVisibility(0);
			Button actionButtonClick = stateAction;
			if (actionButtonClick == null) {
				Intrinsics.throwUninitializedPropertyAccessException("stateAction");
				throw null;
			}
			actionButtonClick.setOnClickListener(new ActionClickListener(action, 1));
			return;
		}
		Button gone = stateAction;
		if (gone == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateAction");
			throw null;
		}
		gone.setVisibility(8);
		Button noClick = stateAction;
		if (noClick == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stateAction");
			throw null;
		}
		noClick.setOnClickListener(null);
	}
}
