package com.norvitia.staticmob.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.norvitia.staticmob.R;

/**
 * Shows a dialog asking whether the user really wants to exit the app and discard or save recorded data.
 *
 */
public class AppExitConfirmationDialog extends DialogFragment
{
// Use this instance of the interface to deliver action events.
    OnExitDialogListener mListener;

    /* The activity that creates an instance of this dialog fragment must
 * implement this interface in order to receive event callbacks.
 * Each method passes the DialogFragment in case the host needs to query it. */
    public interface OnExitDialogListener
    {
        void onExitDiscardDialogClick(DialogFragment dialog);

        void onExitSaveDialogClick(DialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the OnExitDialogListener
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);// Verify that the host activity implements the callback interface
        try
            {// Instantiate the OnExitDialogListener so we can send events to the host
                // The listener comes from the hosting activity, so a host that lacks the interface
                // fails here at attach time and not on the first button click.
                mListener = ( OnExitDialogListener ) getActivity();
            }
        catch (ClassCastException e)
            {// The activity doesn't implement the interface, throw exception
                throw new ClassCastException( context.toString()
                        + " must implement OnExitDialogListener" );
            }
    }

    /**
     * Positive discards, neutral saves and negative keeps recording. Only the first two reach the
     * host.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.app_exit_confirmation_dialog_exit );
        builder
                .setMessage( R.string.app_exit_confirmation_dialog_stop_and_exit )
                .setPositiveButton( R.string.app_exit_confirmation_dialog_discard_and_exit, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {// Click the Discard button
                        // Passing this fragment lets the host query or dismiss the dialog itself.
                        mListener.onExitDiscardDialogClick( AppExitConfirmationDialog.this );
                    }
                } )
                .setNegativeButton( R.string.app_exit_confirmation_dialog_continue_recording, new DialogInterface.OnClickListener()
                {
                    // Left empty because AlertDialog dismisses itself after any button click,
                    // which leaves recording running.
                    public void onClick(DialogInterface dialog, int id)
                    {// Continue job
                    }
                } )
                .setNeutralButton( R.string.app_exit_confirmation_dialog_save_and_exit, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {// Click the Save button
                        mListener.onExitSaveDialogClick( AppExitConfirmationDialog.this );
                    }
                } );

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
