/*
 * Shows a title-less dialog with the user's stored weight in an editable text field and saves the
 * edited text when OK is pressed. onCreate gets the DatabaseHelper instance. onViewCreated, called
 * by hand from onCreateDialog, reads the current weight and fills usersWeightEditText. The OK
 * listener passes the field's text and the stored age, both as strings, to insertUserData,
 * dismisses, and asks the fragment tagged visible_fragment to refresh.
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

public class SettingsFragmentWeightSelectionDialog extends DialogFragment {
    /**
     * Filled in onViewCreated and read by the OK listener; onCreateDialog calls onViewCreated
     * before the view is shown, so it is set by then.
     */
    private EditText usersWeightEditText;

    /**
     * Assigned in onCreate, which runs before onCreateDialog, so it is ready when onViewCreated
     * reads the weight.
     */
    private DatabaseHelper myDb;

    public static SettingsFragmentWeightSelectionDialog newInstance() {
        return new SettingsFragmentWeightSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDb = DatabaseHelper.getInstance(getActivity());
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    /**
     * This view is the actual UI
     */
    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_settings_weight_selection_dialog, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The age is read again and passed on unchanged, so only the weight
                        // differs from what is stored. The weight text goes in exactly as typed,
                        // with no parsing or check here.
                        int usersAge = myDb.getUsersAge();
                        myDb.insertUserData(usersWeightEditText.getText().toString(), Integer.toString(usersAge));

                        dialog.dismiss();

                        //Below is for updating the Settings with the new info
                        SettingsFragment settingsFragmentVisible = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                        // This needs a SettingsFragment under the tag visible_fragment; a null
                        // lookup result makes this call throw.
                        settingsFragmentVisible.setResults();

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
        //GET USER INFO FROM DATABASE HERE
        double userWeight = myDb.getUserWeight();

        /** OBJECTS from the UI **/
        usersWeightEditText = (EditText) view.findViewById(R.id.activity_settings_weight_selection_dialog_edit_weight);
        // Appending an empty string gives the Double.toString form, so a stored weight of 70 shows
        // as 70.0. EDITABLE lets the user change the text in place.
        usersWeightEditText.setText(userWeight + "", TextView.BufferType.EDITABLE);
    }
}
