/*
 * Lets the user pick which live statistic appears in one of four display slots. A caller creates
 * it with newInstance, passing the slot key, and sets a target fragment that implements
 * OnUpdateDataSetListener. onCreateDialog inflates a custom layout and wires it with
 * onViewCreated; the layout has ten buttons, one per statistic. A click runs selectDataType, which
 * stores the chosen type code under the slot key through SettingsUtils, tells the target fragment
 * to refresh, and closes the dialog. The step count button is disabled when StepsProvider reports
 * no step sensor.
 */
package com.norvitia.staticmob.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.utils.SettingsUtils;

public class LiveStatsSelectionDialogFragment extends DialogFragment
{


    // Static vars
    public static final int LIVE_DATA_SET_SPEED = 1;
    /**
     * The type codes run from 1 to 10, with SPEED as 1 above and STEP_COUNT as 10 below, one per
     * button; the code is the value stored for a slot.
     */
    public static final int LIVE_DATA_SET_AVG_SPEED = 2;
    public static final int LIVE_DATA_SET_DISTANCE = 3;
    public static final int LIVE_DATA_SET_CALORIES = 4;
    public static final int LIVE_DATA_SET_ALTITUDE = 5;
    public static final int LIVE_DATA_SET_MAX_ALTITUDE = 6;
    public static final int LIVE_DATA_SET_MIN_ALTITUDE = 7;
    public static final int LIVE_DATA_SET_POWER = 8;
    public static final int LIVE_DATA_SET_MAX_SPEED = 9;
    /**
     * Keys for the four display slots; the caller passes one to newInstance, and the chosen type
     * code is saved under that key.
     */
    public static final String LIVE_DATA_SET_POSITION_1 = "live_data_set_pos_1";
    public static final String LIVE_DATA_SET_POSITION_2 = "live_data_set_pos_2";
    public static final int LIVE_DATA_SET_STEP_COUNT = 10;
    public static final String LIVE_DATA_SET_POSITION_3 = "live_data_set_pos_3";
    public static final String LIVE_DATA_SET_POSITION_4 = "live_data_set_pos_4";
    /**
     * Slot key read from the arguments in onCreate and used by selectDataType when saving.
     */
    String liveStatPos;
    /**
     * Target fragment cast in onCreate; selectDataType calls it after each save.
     */
    private OnUpdateDataSetListener callback;

    /**
     * Callback when a data set type has been selected
     */
    public interface OnUpdateDataSetListener
    {// A callback so that if a data set type is selected we update the UI
        /**
         * The callback carries no data, so the host has to read the new type back from the
         * settings; that is why selectDataType saves first.
         */
        public void onUpdateDataSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // The listener is the target fragment

        try
        {
            // A failed cast is caught and only logged, so the dialog still opens.
            callback = ( OnUpdateDataSetListener )getTargetFragment();
        }
        catch (Exception e)
        {
            Log.e( "EXCEPTION", "Calling Fragment must implement OnUpdateDataSetListener" );
        }
        // The "lsp" key matches the one written in newInstance, so the dialog has to be created
        // through newInstance; without arguments getArguments() returns null here.
        liveStatPos = getArguments().getString( "lsp" );
        setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
    }

    /**
     * Puts the slot key into the fragment arguments; the framework keeps arguments across
     * re-creation, unlike a constructor parameter.
     */
    public static LiveStatsSelectionDialogFragment newInstance(String liveStatPos)
    {
        LiveStatsSelectionDialogFragment frag = new LiveStatsSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putString( "lsp", liveStatPos );
        frag.setArguments( args );
        return frag;
    }

    /**
     * Plain helper, not a framework callback; onCreateDialog passes a null container, so inflate
     * returns the new root without attaching it to a parent.
     */
    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate( R.layout.live_stats_selection_fragment_dialog, container );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The only builder button is Cancel, which closes the dialog without saving; each
        // statistic button saves and closes the dialog itself.
        AlertDialog.Builder b = new AlertDialog.Builder( getActivity() )
                .setNegativeButton( R.string.prompt_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                } );

        // The view goes to the builder instead of coming from onCreateView, so it is inflated and
        // onViewCreated is called here by hand; without that call the buttons would have no
        // listeners.
        View v = onCreateDialogView( getActivity().getLayoutInflater(), null, null );
        onViewCreated( v, null );
        b.setView( v );
        return b.create();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( v, savedInstanceState );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_speed_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_SPEED );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_avg_speed_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_AVG_SPEED );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_distance_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                // For example, if the dialog was opened for "live_data_set_pos_2", this click
                // stores 3 under that key, then refreshes the host and closes the dialog.
                selectDataType( LIVE_DATA_SET_DISTANCE );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_calories_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_CALORIES );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_altitude_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_ALTITUDE );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_max_altitude_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_MAX_ALTITUDE );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_min_altitude_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_MIN_ALTITUDE );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_power_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_POWER );
            }
        } );
        v.findViewById( R.id.live_stats_selection_fragment_dialog_max_speed_button ).setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_MAX_SPEED );
            }
        } );

        // Kept in a local so the sensor check below can disable the same button.
        View stepDataBtn = v.findViewById( R.id.live_stats_selection_fragment_dialog_steps_button );
        stepDataBtn.setOnClickListener( new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// Update host view and dismiss
                selectDataType( LIVE_DATA_SET_STEP_COUNT );
            }
        } );
        // Step count can only be chosen if the device has a step sensor
        if (!StepsProvider.stepSensorAvailable( getContext() ))
            stepDataBtn.setEnabled( false );

    }

    /**
     * The order matters: the host refreshes from stored settings, so the save has to finish before
     * onUpdateDataSet. getDialog().dismiss() then closes the dialog for every selection.
     */
    public void selectDataType(int dataSetType)
    {
        SettingsUtils.saveDataSetTypeAtPos( getActivity(), liveStatPos, dataSetType );
        callback.onUpdateDataSet();
        getDialog().dismiss();
    }
}
