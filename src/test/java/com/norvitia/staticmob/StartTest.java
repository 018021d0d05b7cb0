/*
 * Launches MainActivity and checks that it opens on the record screen, that each bottom navigation
 * item swaps in its screen as the fragment tagged visible_fragment, and that recreating the
 * activity keeps a single set of recording controls.
 */
package com.norvitia.staticmob;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.norvitia.staticmob.fragments.FitnessActivityFragment;
import com.norvitia.staticmob.fragments.HistoryFragment;
import com.norvitia.staticmob.fragments.SettingsFragment;
import com.norvitia.staticmob.fragments.StatisticsFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens on the record screen and navigates to the other screens.
 */
public class StartTest extends AppTestSupport {

    private Fragment visibleFragment() {
        // Every screen is attached under this one tag, so this returns whichever screen is shown.
        return main.getSupportFragmentManager().findFragmentByTag("visible_fragment");
    }

    @Test
    public void opensOnRecordScreenAndNavigates() {
        startMain();
        assertTrue(visibleFragment() instanceof FitnessActivityFragment);
        assertTrue(visible(R.id.fragment_controls_start_button));
        assertFalse(visible(R.id.fragment_controls_stop_button));
        assertTrue(visible(R.id.fragment_fitness_activity_night_mode_switch));

        click(R.id.navigation_history);
        assertTrue(visibleFragment() instanceof HistoryFragment);
        click(R.id.navigation_statistics);
        assertTrue(visibleFragment() instanceof StatisticsFragment);
        click(R.id.navigation_settings);
        assertTrue(visibleFragment() instanceof SettingsFragment);
        click(R.id.navigation_record);
        assertTrue(visibleFragment() instanceof FitnessActivityFragment);

        // turning the screen keeps one set of controls
        main = mainController.recreate().get();
        idle();
        // One child in the holder means the recreated screen did not add its controls a second
        // time.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_fitness_activity_controls_holder)).getChildCount());
        assertTrue(visible(R.id.fragment_controls_start_button));
    }
}
