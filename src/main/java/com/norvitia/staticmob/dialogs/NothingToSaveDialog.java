package com.norvitia.staticmob.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.norvitia.staticmob.R;

/**
 * Shows a dialog to the user saying there is very little data to save if they proceed in saving the recorded
 * track. Gives them the option to save anyway or discard it.
 *
 */

public class NothingToSaveDialog extends DialogFragment
{
    /**
     * Set from the hosting activity in onAttach. The button handlers assume it is present.
     */
    OnNothingToSaveDialogListener mListener;

    /* The activity that creates an instance of this dialog fragment must
 * implement this interface in order to receive event callbacks.
 * Each method passes the DialogFragment in case the host needs to query it. */
    public interface OnNothingToSaveDialogListener
    {
        void onDiscardTrackDialogClick(DialogFragment dialog);

        void onSaveTrackAnywayDialogClick(DialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the onDiscardTrackDialogClick
    @Override
    public void onAttach(Context context)
    {
        super.onAttach( context );// Verify that the host activity implements the callback interface
        try
        {// Instantiate the onDiscardTrackDialogClick so we can send events to the host
            // Casting at attach time makes a host without the interface fail at once instead of at
            // the first click.
            mListener = ( OnNothingToSaveDialogListener )getActivity();
        }
        catch (ClassCastException e)
        {// The activity doesn't implement the interface, throw exception
            throw new ClassCastException( context.toString()
                    + " must implement onDiscardTrackDialogClick" );
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {// This dialog can't be cancelled
        // Not cancelable, so back presses and outside taps cannot close it. The host always gets
        // exactly one of the two callbacks.
        setCancelable( false );// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.nothing_to_save_dialog_save_track );
        // The positive button discards and the negative button saves anyway. Keep this mapping in
        // step with the labels.
        builder
                .setMessage( R.string.nothing_to_save_dialog_little_data_to_save )
                .setPositiveButton( R.string.nothing_to_save_dialog_discard_track, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {// Click the Discard button
                        mListener.onDiscardTrackDialogClick( NothingToSaveDialog.this );
                    }
                } )
                .setNegativeButton( R.string.nothing_to_save_dialog_save_track_anyway, new DialogInterface
                        .OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {// Click the Save button
                        // Saving goes ahead even though the dialog warns there is very little
                        // data.
                        mListener.onSaveTrackAnywayDialogClick( NothingToSaveDialog.this );
                    }
                } );

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
