package com.norvitia.staticmob.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.norvitia.staticmob.R;
import com.norvitia.staticmob.fragments.HistoryFragment;

/**
 * Displays a dialog asking if the user is sure he wants to delete an activity.
 *
 */
public class HistoryFragmentActivityDeletionDialog extends DialogFragment
{
    /**
     * Only forwards to super. This dialog keeps no listener and reaches the history fragment
     * through the fragment manager instead.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach( context );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.delete_track );
        builder
                .setMessage( R.string.history_frag_delete_activity )
                .setPositiveButton( R.string.history_frag_delete_dialog_yes, new DialogInterface.OnClickListener()
                {// Press when the user selects Yes
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The history screen is looked up by the "visible_fragment" tag when Yes
                        // is clicked. It must be the fragment registered under that tag at that
                        // moment, or the cast fails.
                        HistoryFragment historyFragment = ( HistoryFragment )getActivity().getSupportFragmentManager().
                                findFragmentByTag( "visible_fragment" );
                        historyFragment.deleteActivity();
                    }
                } )
                .setNegativeButton( R.string.prompt_cancel, new DialogInterface.OnClickListener()
                {// Press when the user selects No
                    // Empty: the dialog's own dismissal on click is enough to cancel the deletion.
                    public void onClick(DialogInterface dialog, int id)
                    {// Continue with canceling
                    }
                } );

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
