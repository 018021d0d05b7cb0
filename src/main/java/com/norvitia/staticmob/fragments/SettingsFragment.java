/*
 * Shows the user's stored settings on one screen and lets each row open a selection dialog to
 * change it. onCreateView inflates the layout and caches the result TextViews. It then fills them
 * through setResults and wires the row listeners in onLayoutsSelected. setResults reads units,
 * gender and the map choices through SettingsUtils, and weight and age through DatabaseHelper,
 * turning stored codes into localized labels. The auto-pause switch writes straight back through
 * SettingsUtils, while the other rows hand editing to dialog fragments, and the map style row
 * opens only for one map type.
 */
package com.norvitia.staticmob.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.dialogs.SettingsFragmentAgeSelectionDialog;
import com.norvitia.staticmob.dialogs.SettingsFragmentGenderSelectionDialog;
import com.norvitia.staticmob.dialogs.SettingsFragmentMapStyleSelectionDialog;
import com.norvitia.staticmob.dialogs.SettingsFragmentMapTypeSelectionDialog;
import com.norvitia.staticmob.dialogs.SettingsFragmentUnitSelectionDialog;
import com.norvitia.staticmob.dialogs.SettingsFragmentWeightSelectionDialog;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;

public class SettingsFragment extends Fragment {

    /**
     * Inflated layout; onLayoutsSelected looks up its rows and switch here, so this must be
     * assigned before that call.
     */
    private View rootView;
    /**
     * Helper obtained from DatabaseHelper.getInstance; setResults reads weight and age from it, so
     * it is assigned before setResults runs.
     */
    private DatabaseHelper myDb;
    /**
     * Result labels are looked up once in onCreateView and then written only by setResults.
     */
    private TextView units_result;
    private TextView gender_result;
    private TextView weight_result;
    private TextView age_result;
    private TextView mapTypeResult;
    private TextView mapStyleResult;
    /**
     * Application object used by the units and gender click handlers; it is assigned after
     * onLayoutsSelected, which works because those handlers run only on later clicks.
     */
    private NorvitiaRunApplication app;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public SettingsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must be ready before setResults below, which reads weight and age from it.
        myDb = DatabaseHelper.getInstance(getActivity());

        units_result = (TextView) rootView.findViewById(R.id.activity_settings_units_result);
        gender_result = (TextView) rootView.findViewById(R.id.activity_settings_gender_result);
        weight_result = (TextView) rootView.findViewById(R.id.activity_settings_weight_result);
        age_result = (TextView) rootView.findViewById(R.id.activity_settings_age_result);
        mapTypeResult = (TextView) rootView.findViewById(R.id.activity_settings_map_type_result);
        mapStyleResult = (TextView) rootView.findViewById(R.id.activity_settings_map_style_result);

        // Labels are filled before the listeners are wired; both steps depend on rootView and the
        // cached views being set above.
        setResults();
        onLayoutsSelected();

        app = (NorvitiaRunApplication) getActivity().getApplication();

        return rootView;
    }

    /**
     * Units are matched with String.matches, which treats SETTINGS_METERS as a regex and needs the
     * whole stored string to match; any other stored value, including an unexpected one, shows the
     * imperial label.
     */
    public void setResults() {
        String unitResultStr = SettingsUtils.getUnitsSetting(getActivity());
        if (unitResultStr.matches(SettingsUtils.SETTINGS_METERS))
            unitResultStr = getString(R.string.settings_fragment_metric);
        else
            unitResultStr = getString(R.string.settings_fragment_imperial);

        String genderResultStr = SettingsUtils.getGenderSetting(getActivity());
        // Same rule as units: only a full match of SETTINGS_MALE shows the male label, and every
        // other value shows female.
        if (genderResultStr.matches(SettingsUtils.SETTINGS_MALE))
            genderResultStr = getString(R.string.settings_fragment_male);
        else
            genderResultStr = getString(R.string.settings_fragment_female);

        // Double.toString keeps the decimal point, so a stored weight of 72 shows as "72.0"; age
        // is printed as a plain integer.
        String weightResultStr = Double.toString(myDb.getUserWeight());
        String ageResultStr = Integer.toString(myDb.getUsersAge());

        units_result.setText(unitResultStr);
        gender_result.setText(genderResultStr);
        weight_result.setText(weightResultStr);
        age_result.setText(ageResultStr);

        // The stored map type is a GoogleMap constant, turned into a readable label by
        // mapTypeIntToString.
        int mapTypeResultInt = SettingsUtils.getMapType(getActivity());
        String mapTypeResultStr = mapTypeIntToString(mapTypeResultInt);
        mapTypeResult.setText(mapTypeResultStr);

        // The style string is shown exactly as stored, with no lookup to a label.
        String mapStyleStr = SettingsUtils.getMapStyleStr(getActivity());
        mapStyleResult.setText(mapStyleStr);
    }

    /**
     * Binds each settings row to its editor: the switch writes its value directly, and the layout
     * rows each open their own dialog fragment.
     */
    public void onLayoutsSelected() {

        Switch autoPauseSwitch = (Switch) rootView.findViewById(R.id.fragment_settings_auto_pause_on_off_switch);
        boolean autoPauseOn = SettingsUtils.getAutoPauseOn(getActivity());
        // setChecked runs before the listener is attached, so restoring the stored state does not
        // write it back through setAutoPauseOn.
        autoPauseSwitch.setChecked(autoPauseOn);
        autoPauseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                SettingsUtils.setAutoPauseOn(getActivity(), isChecked);

            }
        });

        LinearLayout units_layout = (LinearLayout) rootView.findViewById(R.id.activity_settings_units_selection);
        units_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click starts a fresh transaction, which DialogFragment.show(ft, tag) adds
                // the dialog to and commits; all rows pass the same tag string.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                SettingsFragmentUnitSelectionDialog getUnitsSettingDialog =
                        SettingsFragmentUnitSelectionDialog.newInstance();
                getUnitsSettingDialog.show(ft, "select_data_set_dialog");
                // Only the units and gender rows call updateGlobalPreferences; the weight, age and
                // map rows do not.
                app.updateGlobalPreferences();

            }
        });

        LinearLayout gender_layout = (LinearLayout) rootView.findViewById(R.id.activity_settings_gender_selection);
        gender_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                SettingsFragmentGenderSelectionDialog getGenderSettingDialog =
                        SettingsFragmentGenderSelectionDialog.newInstance();
                getGenderSettingDialog.show(ft, "select_data_set_dialog");
                app.updateGlobalPreferences();

            }
        });

        LinearLayout weight_layout = (LinearLayout) rootView.findViewById(R.id.activity_settings_weight_selection);
        weight_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                SettingsFragmentWeightSelectionDialog getWeightSettingDialog =
                        SettingsFragmentWeightSelectionDialog.newInstance();
                getWeightSettingDialog.show(ft, "select_data_set_dialog");

            }
        });

        LinearLayout age_layout = (LinearLayout) rootView.findViewById(R.id.activity_settings_age_selection);
        age_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                SettingsFragmentAgeSelectionDialog getAgeSettingDialog =
                        SettingsFragmentAgeSelectionDialog.newInstance();
                getAgeSettingDialog.show(ft, "select_data_set_dialog");

            }
        });

        LinearLayout map_type_layout = (LinearLayout) rootView.findViewById(R.id.activity_settings_map_type_selection);
        map_type_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                SettingsFragmentMapTypeSelectionDialog getMapTypeSettingDialog =
                        SettingsFragmentMapTypeSelectionDialog.newInstance();
                getMapTypeSettingDialog.show(ft, "select_data_set_dialog");

            }
        });

        LinearLayout map_style_layout = (LinearLayout) rootView.findViewById(
                R.id.activity_settings_map_style_selection);
        map_style_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Styles apply only to MAP_TYPE_NORMAL; for satellite, terrain or hybrid a long
                // toast is shown and no dialog opens.
                if (SettingsUtils.getMapType(getActivity()) != GoogleMap.MAP_TYPE_NORMAL) {
                    Toast.makeText(getActivity(), R.string.map_fragment_select_street_layout,
                            Toast.LENGTH_LONG).show();
                } else {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    SettingsFragmentMapStyleSelectionDialog getMapStyleSettingDialog =
                            SettingsFragmentMapStyleSelectionDialog.newInstance();
                    getMapStyleSettingDialog.show(ft, "select_data_set_dialog");
                }

            }
        });
    }

    /**
     * Converts a GoogleMap map-type constant to its label. MAP_TYPE_NORMAL and any unmatched
     * value, such as MAP_TYPE_NONE, both give the street label, so the row is never left blank.
     */
    private String mapTypeIntToString(int mMapType) {
        String mapTypeResult;
        switch (mMapType) {
            case (GoogleMap.MAP_TYPE_NORMAL):
                mapTypeResult = getString(R.string.map_type_street);
                break;
            case (GoogleMap.MAP_TYPE_SATELLITE):
                mapTypeResult = getString(R.string.map_type_satellite);
                break;
            case (GoogleMap.MAP_TYPE_TERRAIN):
                mapTypeResult = getString(R.string.map_type_terrain);
                break;
            case (GoogleMap.MAP_TYPE_HYBRID):
                mapTypeResult = getString(R.string.map_type_hybrid);
                break;
            default:
                mapTypeResult = getString(R.string.map_type_street);

        }

        return mapTypeResult;
    }

}
