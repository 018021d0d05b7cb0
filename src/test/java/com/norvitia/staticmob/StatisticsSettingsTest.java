/*
 * Checks the statistics screen's sums over a chosen date window, and the settings rows with their
 * selection dialogs. Tracks are written straight to the database with saveTrack before the
 * activity starts. The statistics fragment is then given a date through onDateSet and a range
 * through its spinner, and assertSums reads the six summary views. The settings tests open each
 * row's dialog by clicking the row, make a choice, confirm with the positive button and read back
 * the row text or the stored preference.
 */
package com.norvitia.staticmob;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.staticmob.fragments.StatisticsFragment;
import com.norvitia.staticmob.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The statistics screen and the settings screen.
 */
public class StatisticsSettingsTest extends AppTestSupport {

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A finished track saved as the recording saves it. */
    private void saveTrack(long startMS, float meters, int activeSeconds, int totalSeconds, double kcal) {
        // Opens a track row at the start time; the data saved next carries no id and goes to that
        // row.
        db().createTrackDBRow(startMS);
        FitnessActivityData data = new FitnessActivityData();
        data.totalDistance = meters;
        data.elapsedSeconds = activeSeconds;
        // The total time is finish minus start, while elapsedSeconds holds only the active time,
        // so the two sums can differ.
        data.finishTimestamp = startMS + totalSeconds * 1000L;
        data.totalCalories = kcal;
        db().saveTrackData(data);
    }

    private static Calendar noonDaysAgo(int days) {
        // Noon keeps the time well inside the chosen day, so the current hour cannot push a track
        // into a neighbouring day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private void pickDate(Calendar c) {
        StatisticsFragment statistics = (StatisticsFragment)
                main.getSupportFragmentManager().findFragmentByTag("visible_fragment");
        // Calls the date listener directly with a null picker; Calendar months are zero-based,
        // which is the same convention DatePicker uses.
        statistics.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        idle();
    }

    private void selectRange(int position) {
        ((Spinner) main.findViewById(R.id.activity_statistics_spinner)).setSelection(position);
        idle();
    }

    /**
     * Distances are shown in km, and active and total times in H:MM:SS.
     */
    private void assertSums(String tracks, String distance, String active, String total, String kcal) {
        assertEquals(tracks, text(R.id.activity_statistics_number_of_tracks));
        assertEquals(distance, text(R.id.activity_statistics_distance_sum));
        assertEquals("km", text(R.id.activity_statistics_distance_sum_units_tv));
        assertEquals(active, text(R.id.activity_statistics_elapsed_sum));
        assertEquals(total, text(R.id.activity_statistics_total_time));
        assertEquals(kcal, text(R.id.activity_statistics_calorie_sum));
    }

    @Test
    public void statisticsSumTracksOfTheChosenWindow() {
        // Three tracks: one a minute ago (5 km, 1800 s active, 2000 s total, 300.9 kcal), one
        // three days ago (2.5 km, 1500 s, 1800 s, 150 kcal) and one forty days ago (10 km, 3600 s,
        // 4000 s, 600 kcal).
        saveTrack(System.currentTimeMillis() - 60000, 5000, 1800, 2000, 300.9);
        saveTrack(noonDaysAgo(3).getTimeInMillis(), 2500, 1500, 1800, 150);
        saveTrack(noonDaysAgo(40).getTimeInMillis(), 10000, 3600, 4000, 600);
        startMain();
        click(R.id.navigation_statistics);

        pickDate(noonDaysAgo(3));
        // The single day holds only the three-day-old track: 1500 s is 0:25:00 and 1800 s is
        // 0:30:00.
        assertSums("1", "2.5", "0:25:00", "0:30:00", "150");

        pickDate(noonDaysAgo(4));
        selectRange(1);   // that day and the six after it, up to today
        // The week holds today's track and the three-day-old one: 2.5 + 5 = 7.5 km, 1500 + 1800 =
        // 3300 s = 0:55:00, 1800 + 2000 = 3800 s = 1:03:20, and 150 + 300.9 kcal shown as 450 with
        // the fraction dropped.
        assertSums("2", "7.5", "0:55:00", "1:03:20", "450");

        selectRange(4);
        // Position 4 takes all three tracks: 17.5 km, 6900 s = 1:55:00, 7800 s = 2:10:00, and
        // 1050.9 kcal shown as 1050.
        assertSums("3", "17.5", "1:55:00", "2:10:00", "1050");

        // the track being recorded is left out
        click(R.id.navigation_record);
        startRecording();
        click(R.id.navigation_statistics);
        selectRange(4);
        assertSums("3", "17.5", "1:55:00", "2:10:00", "1050");
        // Back to the single-day range, which still shows only the three-day-old track.
        selectRange(0);
        pickDate(noonDaysAgo(3));
        assertSums("1", "2.5", "0:25:00", "0:30:00", "150");
    }

    private AlertDialog openDialog(int rowId) {
        click(rowId);
        DialogFragment fragment = (DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("select_data_set_dialog");
        return (AlertDialog) fragment.getDialog();
    }

    private void tap(AlertDialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void type(AlertDialog dialog, int editTextId, String value) {
        ((EditText) dialog.findViewById(editTextId)).setText(value);
    }

    @Test
    public void settingsRowsShowAndStoreChoices() {
        startMain();
        click(R.id.navigation_settings);
        // The defaults before any choice: metric, male, 70 kg shown with one decimal, age 30,
        // street map and normal style.
        assertEquals("Metric", text(R.id.activity_settings_units_result));
        assertEquals("Male", text(R.id.activity_settings_gender_result));
        assertEquals("70.0", text(R.id.activity_settings_weight_result));
        assertEquals("30", text(R.id.activity_settings_age_result));
        assertEquals("Street", text(R.id.activity_settings_map_type_result));
        assertEquals("Normal", text(R.id.activity_settings_map_style_result));

        AlertDialog units = openDialog(R.id.activity_settings_units_selection);
        tap(units, R.id.activity_settings_unit_selection_dialog_imperial_button);
        ok(units);
        assertEquals("Imperial", text(R.id.activity_settings_units_result));
        // The units choice also reaches the app's global preferences.
        assertFalse(norvitiaApp().globalPreferences.unitsMetrics);

        AlertDialog weight = openDialog(R.id.activity_settings_weight_selection);
        type(weight, R.id.activity_settings_weight_selection_dialog_edit_weight, "80");
        ok(weight);
        assertEquals("80.0", text(R.id.activity_settings_weight_result));

        AlertDialog age = openDialog(R.id.activity_settings_age_selection);
        type(age, R.id.activity_settings_age_selection_dialog_edit_age, "40");
        ok(age);
        assertEquals("40", text(R.id.activity_settings_age_result));
        // Saving the age leaves the stored weight unchanged.
        assertEquals("80.0", text(R.id.activity_settings_weight_result));

        AlertDialog gender = openDialog(R.id.activity_settings_gender_selection);
        tap(gender, R.id.activity_settings_gender_selection_dialog_female_button);
        ok(gender);
        assertEquals("Female", text(R.id.activity_settings_gender_result));

        AlertDialog mapType = openDialog(R.id.activity_settings_map_type_selection);
        tap(mapType, R.id.activity_settings_map_type_selection_dialog_satellite_button);
        ok(mapType);
        assertEquals("Satellite", text(R.id.activity_settings_map_type_result));

        // styles only for the street map
        click(R.id.activity_settings_map_style_selection);
        // Instead of a dialog, the row shows a toast asking for the street layout.
        assertEquals(app.getString(R.string.map_fragment_select_street_layout), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("select_data_set_dialog"));

        mapType = openDialog(R.id.activity_settings_map_type_selection);
        tap(mapType, R.id.activity_settings_map_type_selection_dialog_street_button);
        ok(mapType);
        // Picking a style works again once the street map is set back.
        AlertDialog mapStyle = openDialog(R.id.activity_settings_map_style_selection);
        tap(mapStyle, R.id.activity_settings_map_style_selection_dialog_night_button);
        ok(mapStyle);
        assertEquals("Night", text(R.id.activity_settings_map_style_result));

        // The auto pause switch stores its state directly, with no dialog.
        click(R.id.fragment_settings_auto_pause_on_off_switch);
        assertTrue(SettingsUtils.getAutoPauseOn(app));
    }

    @Test
    public void mapStyleOkWithoutTapKeepsStoredStyle() {
        SettingsUtils.setMapStylePrefs(app, SettingsUtils.MAP_STYLE_NIGHT);
        startMain();
        click(R.id.navigation_settings);
        // Confirming without tapping a style keeps the stored Night style rather than falling back
        // to a default.
        ok(openDialog(R.id.activity_settings_map_style_selection));
        assertEquals("Night", SettingsUtils.getMapStyleStr(app));
        assertEquals("Night", text(R.id.activity_settings_map_style_result));
    }
}
