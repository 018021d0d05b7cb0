/*
 * Edits the user's age, which is stored through DatabaseHelper together with the weight. onCreate
 * gets the DatabaseHelper instance, onCreateDialog inflates the layout and calls onViewCreated,
 * which fills the text field with the stored age. Pressing OK writes the weight and the edited age
 * back as a pair, then refreshes the settings fragment that is showing.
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
import android.widget.EditText;
import android.widget.TextView;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.fragments.SettingsFragment;

public class SettingsFragmentAgeSelectionDialog extends DialogFragment
{


    /**
     * Set in onViewCreated and read in the OK handler; onCreateDialog calls onViewCreated before
     * the dialog exists, so the field is set before any click.
     */
    private EditText usersAgeEditText;
    private DatabaseHelper myDb;


    public static SettingsFragmentAgeSelectionDialog newInstance()
    {
        return new SettingsFragmentAgeSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // Obtained in onCreate because onViewCreated runs from onCreateDialog, which the framework
        // calls after onCreate.
        myDb = DatabaseHelper.getInstance( getActivity() );

        setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
    }

    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate( R.layout.fragment_settings_age_selection_dialog, container );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder b = new AlertDialog.Builder( getActivity() )
                .setPositiveButton( R.string.prompt_ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Save the entered age together with the current weight
                        double currentUsersWeight = myDb.getUserWeight();
                        // insertUserData takes the weight and age together, so the current weight
                        // is read back and saved again unchanged; for example 72.5 becomes "72.5".
                        String weight = Double.toString( currentUsersWeight );
                        String age = usersAgeEditText.getText().toString();
                        // The age is passed as typed, with no parsing or range check.
                        myDb.insertUserData( weight, age );
                        // Refresh the visible settings fragment
                        SettingsFragment settingsFragment = ( SettingsFragment )getActivity().getSupportFragmentManager().
                                findFragmentByTag( "visible_fragment" );
                        // The settings screen has to be the fragment tagged "visible_fragment";
                        // the cast assumes it is a SettingsFragment.
                        settingsFragment.setResults();
                        dialog.dismiss();

                    }
                } );

        // Inflated and wired by hand because the view goes to the builder and not through
        // onCreateView.
        View v = onCreateDialogView( getActivity().getLayoutInflater(), null, null );
        onViewCreated( v, null );
        b.setView( v );
        return b.create();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( v, savedInstanceState );

        // The age comes back as a double, so the string concatenation below shows a stored 30 as
        // "30.0".
        double usersAge = myDb.getUsersAge();
        usersAgeEditText = ( EditText )v.findViewById( R.id.activity_settings_age_selection_dialog_edit_age );

        // Set the editText to the latest setting
        usersAgeEditText.setText( "" + usersAge, TextView.BufferType.EDITABLE );
    }
}
