/*
 * Inflates each layout through a LayoutInflater whose context carries the app theme, then looks up
 * a few views by id; a layout that throws while inflating fails the test before any assertion.
 */
package com.yixu.chenhua;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each of the app's four layouts inflates under the app theme, with the views the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private View inflate(int layout) {
        // The wrapper makes theme attributes referenced by the layouts resolve against
        // Theme_Chenhua rather than the application's own theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Chenhua);
        // A null parent applies no container layout params; only the view tree is wanted.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void everyLayoutInflates() {
        assertNotNull(inflate(R.layout.activity_account_page));
        assertNotNull(inflate(R.layout.activity_commerce_account));
        assertNotNull(inflate(R.layout.activity_alarm_playback).findViewById(R.id.slideToStopView));
        View main = inflate(R.layout.activity_main);
        assertNotNull(main.findViewById(R.id.scrollRoutineEditor));
        assertNotNull(main.findViewById(R.id.chipEditorTopicWeather));
    }
}
