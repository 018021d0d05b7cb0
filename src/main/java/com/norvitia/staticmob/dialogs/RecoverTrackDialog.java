package com.norvitia.staticmob.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.norvitia.staticmob.R;

/**
 * Shows a dialog to the user giving him the option to continue recording a track after something abnormal has
 * happened or discard it
 */

public class RecoverTrackDialog extends DialogFragment
{
    RecoverDialogListener mListener;

    /* The activity that creates an instance of this dialog fragment must
 * implement this interface in order to receive event callbacks.
 * Each method passes the DialogFragment in case the host needs to query it. */
    public interface RecoverDialogListener
    {
        void onRecoverDialogContinueClick(DialogFragment dialog);

        void onRecoverDialogDiscardClick(DialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the listener
    @Override
    public void onAttach(Context context)
    {
        super.onAttach( context );// Verify that the host activity implements the callback interface
        try
        {// Instantiate the listener so we can send events to the host
            // The listener must be the hosting activity. A mismatch is reported here with the
            // host's name.
            mListener = ( RecoverDialogListener )getActivity();
        }
        catch (ClassCastException e)
        {// The activity doesn't implement the interface, throw exception
            throw new ClassCastException( context.toString()
                    + " must implement RecoverDialogListener" );
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {// This dialog can't be cancelled
        // Not cancelable, so the user must choose to continue or discard and the host is always
        // notified.
        setCancelable( false );// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.recover_track_dialog_track_recover );
        // The positive button resumes recording and the negative button discards. The discard
        // label reuses the NothingToSaveDialog string.
        builder
                .setMessage( R.string.recover_track_dialog_track_abruptly_stoped_message )
                .setPositiveButton( R.string.recover_track_dialog_continue_recording, new DialogInterface
                        .OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {// Continue recording
                        mListener.onRecoverDialogContinueClick( RecoverTrackDialog.this );
                    }
                } )
                .setNegativeButton( R.string.nothing_to_save_dialog_discard_track, new DialogInterface
                        .OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {// Click the Discard button
                        mListener.onRecoverDialogDiscardClick( RecoverTrackDialog.this );
                    }
                } );

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
