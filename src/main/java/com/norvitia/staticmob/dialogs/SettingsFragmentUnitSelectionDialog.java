/*
 * Shows a title-less dialog for choosing metric or imperial units with two radio buttons.
 * onViewCreated, which onCreateDialog calls by hand on the freshly inflated view, checks the
 * button for the stored units setting. It also installs listeners that save the choice as soon as
 * a button is tapped and uncheck the other button. OK calls updateGlobalPreferences on the
 * application, asks the fragment tagged visible_fragment to refresh through setResults, and then
 * dismisses.
 */
package com.norvitia.staticmob.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.fragments.SettingsFragment;
import com.norvitia.staticmob.utils.SettingsUtils;

public class SettingsFragmentUnitSelectionDialog extends DialogFragment {
    /**
     * Set in onViewCreated. The OK listener relies on it, and onCreateDialog calls onViewCreated
     * before the dialog can be shown.
     */
    private NorvitiaRunApplication app;

    public static SettingsFragmentUnitSelectionDialog newInstance() {
        return new SettingsFragmentUnitSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    /**
     * This view is the actual UI
     */
    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_settings_unit_selection_dialog, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // By this point any tap has already saved the units, so this call comes
                        // after the new setting is stored.
                        app.updateGlobalPreferences();

                        //Below is for updating the Settings with the new info
                        SettingsFragment settingsFragmentVisible = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                        // This needs a SettingsFragment tagged visible_fragment; if the lookup
                        // returns null, this call throws.
                        settingsFragmentVisible.setResults();

                        dialog.dismiss();

                    }
                });

        View view = onCreateDialogView( getActivity().getLayoutInflater(), null, null );
        onViewCreated( view, null );

        dialogBuilder.setView(view);

        return dialogBuilder.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        app = (NorvitiaRunApplication) getActivity().getApplication();

        /** OBJECTS from the UI **/
        final RadioButton unitsSettingsUnitsMetricsButton = (RadioButton) view.findViewById( R.id.activity_settings_unit_selection_dialog_metric_button);
        final RadioButton unitsSettingsUnitsImperialButton = (RadioButton) view.findViewById(R.id.activity_settings_unit_selection_dialog_imperial_button);


        String metricOrImperial = SettingsUtils.getUnitsSetting(getActivity());
        // matches treats SETTINGS_METERS as a regular expression over the whole stored string. Any
        // value it does not fully match, including null-free but unknown text, checks Imperial.
        RadioButton defaultRadioButton = metricOrImperial.matches(SettingsUtils.SETTINGS_METERS) ? unitsSettingsUnitsMetricsButton : unitsSettingsUnitsImperialButton;
        //This below is used to make sure only one box is checked, and this is the default selection
        defaultRadioButton.setChecked(true);

        // Each tap saves at once. The tapped RadioButton becomes checked and the listener clears
        // the other, so exactly one stays checked whether or not the layout groups them.
        unitsSettingsUnitsMetricsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.saveUnitsSetting(getActivity(), SettingsUtils.SETTINGS_METERS);
                unitsSettingsUnitsImperialButton.setChecked(false);
            }
        });

        unitsSettingsUnitsImperialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.saveUnitsSetting(getActivity(), SettingsUtils.SETTINGS_FEET);
                unitsSettingsUnitsMetricsButton.setChecked(false);
            }
        });

    }
}
