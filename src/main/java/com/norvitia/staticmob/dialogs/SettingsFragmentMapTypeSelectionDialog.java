/*
 * Shows a title-less dialog with four radio buttons for the map type: street, satellite, terrain
 * and hybrid. The GoogleMap type constants serve as the stored values. Each tap writes its type to
 * the settings at once through SettingsUtils.setMapType. The OK button only asks the fragment
 * tagged visible_fragment to refresh and then dismisses. onCreateDialog builds the view through
 * onCreateDialogView and runs onViewCreated by hand before passing the view to the builder.
 * Closing without OK therefore keeps the last tapped type, but the settings screen is not
 * refreshed.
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

import com.norvitia.staticmob.R;
import com.norvitia.staticmob.fragments.SettingsFragment;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;

public class SettingsFragmentMapTypeSelectionDialog extends DialogFragment {

    public static SettingsFragmentMapTypeSelectionDialog newInstance() {
        return new SettingsFragmentMapTypeSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // This is called only from onCreateDialog, with a null container, so the layout's root
        // view is returned unattached.
        return inflater.inflate(R.layout.fragment_settings_map_type_selection_dialog, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only OK triggers the refresh. Cancelling with back or an outside touch closes the dialog
        // without setResults, even though any tapped type is already saved.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Below is for updating the Settings with the new info
                        SettingsFragment settingsFragmentVisible = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                        // This needs a SettingsFragment under the tag visible_fragment; a null
                        // lookup result makes this call throw.
                        settingsFragmentVisible.setResults();

                        dialog.dismiss();

                    }
                });

        // Wiring the buttons by hand here means the checked state and listeners exist before the
        // view is set on the builder.
        View view = onCreateDialogView( getActivity().getLayoutInflater(), null, null );
        onViewCreated( view, null );

        dialogBuilder.setView(view);

        return dialogBuilder.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        final RadioButton mapTypeSelectionStreetButton = (RadioButton) view.findViewById(R.id.activity_settings_map_type_selection_dialog_street_button);
        final RadioButton mapTypeSelectionSatelliteButton = (RadioButton) view.findViewById(R.id.activity_settings_map_type_selection_dialog_satellite_button);
        final RadioButton mapTypeSelectionTerrainButton = (RadioButton) view.findViewById(R.id.activity_settings_map_type_selection_dialog_terrain_button);
        final RadioButton mapTypeSelectionHybridButton = (RadioButton) view.findViewById(R.id.activity_settings_map_type_selection_dialog_hybrid_button);

        // Any other stored value leaves Street checked.
        int userMapTypeInt = SettingsUtils.getMapType(getActivity());
        RadioButton defaultRadioButton = mapTypeSelectionStreetButton;
        // The branches test the same four GoogleMap constants that the listeners below pass to
        // setMapType.
        if(userMapTypeInt == GoogleMap.MAP_TYPE_NORMAL){
            defaultRadioButton = mapTypeSelectionStreetButton;
        }else if(userMapTypeInt == GoogleMap.MAP_TYPE_SATELLITE){
            defaultRadioButton = mapTypeSelectionSatelliteButton;
        }else if(userMapTypeInt == GoogleMap.MAP_TYPE_TERRAIN){
            defaultRadioButton = mapTypeSelectionTerrainButton;
        }else if(userMapTypeInt == GoogleMap.MAP_TYPE_HYBRID){
            defaultRadioButton = mapTypeSelectionHybridButton;
        }

        //This below is used to make sure only one box is checked, and this is the default selection
        defaultRadioButton.setChecked(true);

        // Each listener saves its type immediately and checks its own button. The other buttons
        // are not unchecked here.
        mapTypeSelectionStreetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.setMapType(getActivity(), GoogleMap.MAP_TYPE_NORMAL);
                mapTypeSelectionStreetButton.setChecked(true);
            }
        });

        mapTypeSelectionSatelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.setMapType(getActivity(), GoogleMap.MAP_TYPE_SATELLITE);
                mapTypeSelectionSatelliteButton.setChecked(true);
            }
        });

        mapTypeSelectionTerrainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.setMapType(getActivity(), GoogleMap.MAP_TYPE_TERRAIN);
                mapTypeSelectionTerrainButton.setChecked(true);
            }
        });

        mapTypeSelectionHybridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.setMapType(getActivity(), GoogleMap.MAP_TYPE_HYBRID);
                mapTypeSelectionHybridButton.setChecked(true);
            }
        });

    }

}
