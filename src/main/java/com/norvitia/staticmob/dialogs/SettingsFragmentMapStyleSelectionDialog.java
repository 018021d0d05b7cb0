/*
 * Shows a title-less dialog where the user picks one of five map styles with radio buttons. The
 * choice is saved only when OK is pressed. onCreateDialog inflates the layout through
 * onCreateDialogView and calls onViewCreated itself, so the buttons are found and wired before the
 * view goes to the AlertDialog builder. onViewCreated checks the button for the stored style and
 * seeds mapStyleNumber, and each click listener overwrites that field. The OK listener writes the
 * field to the settings and asks the fragment tagged visible_fragment to refresh through
 * setResults.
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

/**
 * A recreated dialog runs onCreateDialog and onViewCreated again, so its pending selection
 * restarts from the stored style rather than from the last tap.
 */
public class SettingsFragmentMapStyleSelectionDialog extends DialogFragment {
    /**
     * Starts as the stored style and is set by the radio button listeners: black 1, retro 2,
     * night 3, aubergine 4, normal 5.
     */
    private int mapStyleNumber;

    public static SettingsFragmentMapStyleSelectionDialog newInstance() {
        return new SettingsFragmentMapStyleSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title area, and theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    /**
     * This is not a framework callback; only onCreateDialog calls it, with a null container, so
     * the inflated layout's own root view is returned.
     */
    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_settings_map_style_selection_dialog, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has only a positive button, so closing it with back or an outside touch skips
        // this listener and the stored style stays as it was.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The style is stored before the settings screen is refreshed, so the
                        // refresh runs after the new value is written.
                        SettingsUtils.setMapStylePrefs(getActivity(), mapStyleNumber);
                        //Below is for updating the Settings with the new info
                        SettingsFragment settingsFragmentVisible = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                        // This needs a fragment tagged visible_fragment that is a
                        // SettingsFragment: findFragmentByTag returns null when no fragment has
                        // the tag, and the call then throws.
                        settingsFragmentVisible.setResults();

                        dialog.dismiss();

                    }
                });

        // onViewCreated is called by hand with no saved state so the initial check and the
        // listeners are in place before setView hands the view to the builder.
        View view = onCreateDialogView( getActivity().getLayoutInflater(), null, null );
        onViewCreated( view, null );

        dialogBuilder.setView(view);

        return dialogBuilder.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        /** OBJECTS from the UI **/
        final RadioButton mapStyleSelectionNormalButton = (RadioButton) view.findViewById( R.id.activity_settings_map_style_selection_dialog_normal_button);
        final RadioButton mapStyleSelectionBlackButton = (RadioButton) view.findViewById(R.id.activity_settings_map_style_selection_dialog_black_button);
        final RadioButton mapStyleSelectionRetroButton = (RadioButton) view.findViewById(R.id.activity_settings_map_style_selection_dialog_retro_button);
        final RadioButton mapStyleSelectionNightButton = (RadioButton) view.findViewById(R.id.activity_settings_map_style_selection_dialog_night_button);
        final RadioButton mapStyleSelectionAubergineButton = (RadioButton) view.findViewById(R.id.activity_settings_map_type_selection_dialog_aubergine_button);



        // The stored style string is compared with each style's string resource. A value that
        // matches none of them leaves Normal checked. OK without a tap keeps the stored style.
        String mapStyleString = SettingsUtils.getMapStyleStr(getActivity());
        // Normal is the fallback for both the checked button and mapStyleNumber, so the two agree
        // when no branch below matches.
        RadioButton defaultRadioButton = mapStyleSelectionNormalButton;
        mapStyleNumber = SettingsUtils.MAP_STYLE_NORMAL;
        // String.matches reads the resource text as a regular expression that must cover the whole
        // stored string; text with no regex symbols acts as plain equality.
        if(mapStyleString.matches(getString(R.string.map_style_normal))){
            defaultRadioButton = mapStyleSelectionNormalButton;
        }else if(mapStyleString.matches(getString(R.string.map_style_black))){
            defaultRadioButton = mapStyleSelectionBlackButton;
            mapStyleNumber = SettingsUtils.MAP_STYLE_BLACK;
        }else if(mapStyleString.matches(getString(R.string.map_style_retro))){
            defaultRadioButton = mapStyleSelectionRetroButton;
            mapStyleNumber = SettingsUtils.MAP_STYLE_RETRO;
        }else if(mapStyleString.matches(getString(R.string.map_style_night))){
            defaultRadioButton = mapStyleSelectionNightButton;
            mapStyleNumber = SettingsUtils.MAP_STYLE_NIGHT;
        }else if(mapStyleString.matches(getString(R.string.map_style_aubergine))){
            defaultRadioButton = mapStyleSelectionAubergineButton;
            mapStyleNumber = SettingsUtils.MAP_STYLE_AUBERGINE;
        }
        //This below is used to make sure only one box is checked, and this is the default selection
        defaultRadioButton.setChecked(true);

        // Nothing is saved in these listeners; they only update mapStyleNumber and check their own
        // button. Unchecking the other buttons is left to the layout.
        mapStyleSelectionNormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStyleNumber = SettingsUtils.MAP_STYLE_NORMAL;
                mapStyleSelectionNormalButton.setChecked(true);
            }
        });

        mapStyleSelectionBlackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStyleNumber = SettingsUtils.MAP_STYLE_BLACK;
                mapStyleSelectionBlackButton.setChecked(true);
            }
        });

        mapStyleSelectionRetroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStyleNumber = SettingsUtils.MAP_STYLE_RETRO;
                mapStyleSelectionRetroButton.setChecked(true);
            }
        });

        mapStyleSelectionNightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStyleNumber = SettingsUtils.MAP_STYLE_NIGHT;
                mapStyleSelectionNightButton.setChecked(true);
            }
        });

        mapStyleSelectionAubergineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStyleNumber = SettingsUtils.MAP_STYLE_AUBERGINE;
                mapStyleSelectionAubergineButton.setChecked(true);
            }
        });

    }
}
