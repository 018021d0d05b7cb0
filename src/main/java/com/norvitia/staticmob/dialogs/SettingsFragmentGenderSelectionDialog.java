/*
 * Lets the user choose male or female. onCreateDialog inflates the layout and calls onViewCreated,
 * which checks the button that matches the stored setting and adds click listeners. A click on
 * either radio button saves the choice at once through SettingsUtils. OK only refreshes the
 * visible settings fragment, so a choice is already saved even if the dialog is closed without OK.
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

public class SettingsFragmentGenderSelectionDialog extends DialogFragment
{


    public static SettingsFragmentGenderSelectionDialog newInstance()
    {
        return new SettingsFragmentGenderSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // Dialog style is set before onCreateDialog runs, so it is done in onCreate.
        setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
    }

    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate( R.layout.fragment_settings_gender_selection_dialog, container );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder b = new AlertDialog.Builder( getActivity() )
                .setPositiveButton( R.string.prompt_ok, new DialogInterface.OnClickListener()
                {

                    // Nothing is saved here; the radio listeners already stored the choice, and OK
                    // only updates the settings screen.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Refresh the visible settings fragment
                        SettingsFragment settingsFragment = ( SettingsFragment )getActivity().getSupportFragmentManager().
                                findFragmentByTag( "visible_fragment" );
                        settingsFragment.setResults();
                        dialog.dismiss();

                    }
                } );

        // Inflated and wired by hand since the view is handed to the builder; onViewCreated must
        // run here so the buttons are checked and have listeners.
        View v = onCreateDialogView( getActivity().getLayoutInflater(), null, null );
        onViewCreated( v, null );
        b.setView( v );
        return b.create();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( v, savedInstanceState );

        final RadioButton genderSettingsMaleButton = ( RadioButton )v.findViewById( R.id.activity_settings_gender_selection_dialog_male_button );
        final RadioButton genderSettingsFemaleButton = ( RadioButton )v.findViewById( R.id.activity_settings_gender_selection_dialog_female_button );

        //Set default genders
        RadioButton genderSettingsButton;
        String genderSetting = SettingsUtils.getGenderSetting( getActivity() );
        // String.matches needs the whole setting to match the male constant; any other value,
        // including an unexpected one, checks the female button.
        if (genderSetting.matches( SettingsUtils.SETTINGS_MALE ))
            genderSettingsButton = genderSettingsMaleButton;
        else
            genderSettingsButton = genderSettingsFemaleButton;
        // Only this one button is checked at startup; the other keeps its state from the layout.
        genderSettingsButton.setChecked( true );

        genderSettingsMaleButton.setOnClickListener( new View.OnClickListener()
        {// Add a click listener to the radio button that lets the user choose this gender for their body
            @Override
            public void onClick(View v)
            {
                // Saves right away instead of waiting for OK.
                SettingsUtils.saveGenderSetting( getActivity(), SettingsUtils.SETTINGS_MALE );
                // The other button is unchecked by hand so that only one shows as selected after a
                // click.
                genderSettingsFemaleButton.setChecked( false );
            }
        } );
        genderSettingsFemaleButton.setOnClickListener( new View.OnClickListener()
        {// Add a click listener to the radio button that lets the user choose this gender for their body
            @Override
            public void onClick(View v)
            {
                // Same as the male handler: save the choice now and uncheck the opposite button.
                SettingsUtils.saveGenderSetting( getActivity(), SettingsUtils.SETTINGS_FEMALE );
                genderSettingsMaleButton.setChecked( false );
            }
        } );
    }
}
