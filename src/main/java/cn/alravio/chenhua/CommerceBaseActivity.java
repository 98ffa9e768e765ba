/*
 * Builds every commerce screen in code and drives its loading. onCreate creates the title bar, the
 * weighted scrolling content column and a hidden footer, then calls refresh. refresh shows a
 * spinner and runs the repository load on a background thread named "commerce-load". Back on the
 * UI thread, a CommerceSuccess goes to the subclass's onLoadContent; any other outcome, including
 * a thrown exception, shows an error block whose retry calls refresh again. Subclasses shape the
 * screen through the overridable hooks and fill it through getContentLayout and setFooterViews,
 * while loadGeneration, shared by all refresh calls, lets only the latest load render.
 */
package cn.alravio.chenhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.data.CommerceRepository;
import app.effect.CommerceViewBuilder;
import app.playback.ThemeApplier;
import androidx.appcompat.app.AppCompatActivity;

import com.yixu.chenhua.R;

import commerce.CommerceLoadState;
import commerce.CommerceSuccess;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base of the commerce screens: a title bar, a scrolling content column and an optional footer,
 * all made in code. It loads the commerce state off the main thread and hands a success to
 * onLoadContent; anything else shows an error with a retry.
 */
public abstract class CommerceBaseActivity extends AppCompatActivity {
    /**
     * Main-thread coroutine scope for subclass work; onDestroy cancels it, so jobs started in it
     * end with the screen.
     */
    public final CoroutineScope scope = CoroutineScopeKt.MainScope();
    public NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private CommerceViewBuilder uiBuilder;
    private CommerceRepository repository;
    /**
     * Set by the first onResume, so the resume that directly follows onCreate does not start a
     * second load on top of the one onCreate already started.
     */
    private boolean resumedOnce;
    /**
     * Each refresh increments this and remembers its own number; a finished load renders only if
     * the number still matches. Example: refresh A takes 1, refresh B takes 2; when A finishes
     * after B has started, 1 != 2, so A's result is dropped.
     */
    private int loadGeneration;

    public abstract int getTitleRes();

    public boolean showsBackButton() {
        return true;
    }

    /** Whether a load also fetches the catalog; the product, purchase and Plus screens say so through hasFooter. */
    public boolean loadsCatalog() {
        return hasFooter();
    }

    public boolean hasFooter() {
        return false;
    }

    public boolean shouldReloadOnResume() {
        return false;
    }

    public abstract void onLoadContent(CommerceSuccess success);

    public final CommerceViewBuilder getUiBuilder() {
        return uiBuilder;
    }

    public final ViewGroup getContentLayout() {
        return contentLayout;
    }

    public final LinearLayout getFooterLayout() {
        return footerLayout;
    }

    public final CommerceRepository getRepository() {
        // Created on first use and then reused, built from the application context rather than
        // from the activity; refresh calls this on the UI thread and hands the instance to the
        // worker thread.
        if (repository == null) {
            repository = new CommerceRepository(getApplicationContext());
        }
        return repository;
    }

    /** Replaces the footer's views; with none the footer is hidden. */
    public final void setFooterViews(View... views) {
        // Clearing first makes each call a replacement rather than an append; a call with no
        // arguments, as made by showSpinner and the message screens, empties the footer and so
        // hides it.
        footerLayout.removeAllViews();
        for (View view : views) {
            // Callers pass null for buttons that do not apply.
            if (view == null) continue;
            footerLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Visibility follows how many views were actually added, so a call whose arguments are all
        // null also hides the footer.
        footerLayout.setVisibility(footerLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; the second ThemeApplier call comes only after
        // setContentView, when the view tree exists.
        ThemeApplier.applyGlobalTheme(this);
        super.onCreate(savedInstanceState);
        uiBuilder = new CommerceViewBuilder(this);
        // 16 dp in pixels is the base spacing: the bar gets half of it (8 dp) on the start, top
        // and bottom and the full 16 dp at the end, while the content and footer use 16 dp on
        // their sides.
        int pad = uiBuilder.dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad / 2, pad / 2, pad, pad / 2);
        if (showsBackButton()) {
            ImageButton back = new ImageButton(this);
            back.setImageResource(R.drawable.ic_back_24);
            back.setBackground(null);
            back.setContentDescription(getString(R.string.common_back));
            back.setOnClickListener(v -> finish());
            bar.addView(back);
        }
        TextView title = new TextView(this);
        // getTitleRes is read here, during onCreate, so a subclass title can depend only on what
        // is ready at this point, such as the intent.
        title.setText(getTitleRes());
        title.setTextSize(20f);
        title.setPadding(pad / 2, 0, 0, 0);
        bar.addView(title);
        root.addView(bar);
        scrollView = new NestedScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(pad, 0, pad, pad);
        scrollView.addView(contentLayout);
        // A height of 0 with weight 1 gives the scroll view all the space the bar and footer
        // leave, which keeps the footer at the bottom of the screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setPadding(pad, pad / 2, pad, pad);
        // Stays hidden until setFooterViews adds at least one non-null view.
        footerLayout.setVisibility(View.GONE);
        root.addView(footerLayout);
        setContentView(root);
        ThemeApplier.applyTheme(this);
        // The first load starts here; later loads come from retry, showLoading or onResume.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only on returns to the screen, and only for subclasses that opt in through
        // shouldReloadOnResume.
        if (resumedOnce && shouldReloadOnResume()) {
            refresh();
        }
        resumedOnce = true;
    }

    @Override
    public void onDestroy() {
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    /** What the screens' retry and after-save actions call: loads the commerce state again. */
    public final void showLoading() {
        refresh();
    }

    /** Shows a spinner in place of the content and clears the footer. */
    public final void showSpinner() {
        contentLayout.removeAllViews();
        ProgressBar progress = new ProgressBar(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = uiBuilder.dp(48);
        contentLayout.addView(progress, params);
        setFooterViews();
    }

    /** Loads the commerce state again; only the newest load may render. */
    public final void refresh() {
        showSpinner();
        // The generation is captured before the thread starts and compared on the UI thread, where
        // loadGeneration is the only one to change it.
        final int generation = ++loadGeneration;
        // The hooks and the repository are read on the UI thread; the worker thread touches only
        // the captured repo and flag.
        final boolean withCatalog = loadsCatalog();
        final CommerceRepository repo = getRepository();
        new Thread(() -> {
            CommerceLoadState state;
            try {
                state = repo.load(withCatalog);
            } catch (Exception e) {
                state = null;
            }
            final CommerceLoadState result = state;
            runOnUiThread(() -> {
                // Drops the result when the screen is going away or a newer refresh has started,
                // so an old result is not drawn over a newer spinner.
                if (isFinishing() || isDestroyed() || generation != loadGeneration) {
                    return;
                }
                // Removes the spinner before the content or error is added; the footer stays as
                // showSpinner cleared it, for onLoadContent to fill.
                contentLayout.removeAllViews();
                if (result instanceof CommerceSuccess) {
                    onLoadContent((CommerceSuccess) result);
                } else {
                    showLoadError();
                }
            });
        }, "commerce-load").start();
    }

    /** Shows only a message, with an action button when actionRes is given, and clears the footer. */
    public final void showStateMessage(int messageRes, Integer actionRes, kotlin.jvm.functions.Function0<?> action) {
        // The message becomes the block's title with no detail; with actionRes null, no button
        // text is passed.
        contentLayout.removeAllViews();
        contentLayout.addView(uiBuilder.createSectionBlock(getString(messageRes), null,
                actionRes == null ? null : getString(actionRes), action));
        setFooterViews();
    }

    private void showLoadError() {
        // Adds to the content without clearing it first, since the refresh callback has already
        // removed the spinner before calling this.
        contentLayout.addView(uiBuilder.createSectionBlock(getString(R.string.commerce_server_fact_unavailable_title),
                getString(R.string.commerce_server_fact_unavailable_detail), getString(R.string.commerce_retry), () -> {
                    refresh();
                    // The retry lambda stands for a Kotlin Function0, which must return a value,
                    // so it returns null.
                    return null;
                }));
        setFooterViews();
    }
}
