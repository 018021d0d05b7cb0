/*
 * Shows the workout control buttons and keeps their visibility in step with the tracking service,
 * which it hears through local broadcasts while resumed. Button taps are forwarded to the hosting
 * MainActivity. The recording and paused flags change only when a broadcast arrives; the locked
 * flag also changes on taps and lifecycle calls. While recording, the controls sit behind a single
 * unlock button. Unlocking, pausing or resuming shows them and schedules a relock after
 * UNLOCK_TIME. updateButtons turns the three flags into one consistent set of visible buttons.
 */
package com.norvitia.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.activities.MainActivity;

public class ControlsFragment extends Fragment {

    private FloatingActionButton startButton;
    private FloatingActionButton stopButton;
    private FloatingActionButton pauseButton;
    private FloatingActionButton resumeButton;
    private FloatingActionButton unlockButton;

    /**
     * These reflect the last state the service broadcast, not the last tap, so a tap has no
     * visible effect until the service answers.
     */
    private Boolean isRecording = false;
    private Boolean isPaused = false;

    /**
     * A Boolean wrapper with no initializer is null until onCreateView sets it; updateButtons
     * unboxes it in the recording branch, so it must be set before the first redraw.
     */
    private Boolean isLocked;

    /**
     * Milliseconds the controls stay unlocked before relocking.
     */
    public final static long UNLOCK_TIME = 5000;

    private Handler lockHandler;

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // matches is a full regex match, and these values contain no regex special
                // characters, so it behaves as equality. A missing mode or data extra throws
                // NullPointerException, which is logged, and the update is skipped.
                if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA))
                {
                    // A data update also marks recording, so the buttons recover the right state
                    // when the fragment resumes in the middle of a track.
                    isRecording = true;
                    FitnessActivityParcelable eventData = intent.getParcelableExtra(FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
                    // The pause state carried in the data overrides any earlier pause or resume
                    // broadcast.
                    isPaused = eventData.isPaused;
                }
                else if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK))
                {
                    isRecording = false;
                }
                else if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_START_TRACK))
                {
                    isRecording = true;
                    // A new track starts with the controls locked.
                    isLocked = true;
                }
                else if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_PAUSE_TRACK))
                {
                    isPaused = true;
                }else if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_RESUME_TRACK))
                {
                    isPaused = false;
                }
                // This redraw runs after any mode, including one that matched no branch, using
                // whatever the flags now hold.
                updateButtons();
            } catch(NullPointerException exe){
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };


    public ControlsFragment() {
    }

    public static ControlsFragment newInstance() {
        return new ControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controls, container, false);

        this.startButton = (FloatingActionButton) view.findViewById(R.id.fragment_controls_start_button);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlStart();
            }
        });

        this.stopButton = (FloatingActionButton) view.findViewById(R.id.fragment_controls_stop_button);
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlStop();
            }
        });

        this.pauseButton = (FloatingActionButton) view.findViewById(R.id.fragment_controls_pause_button);
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPause();
            }
        });

        this.resumeButton = (FloatingActionButton) view.findViewById(R.id.fragment_controls_resume_button);
        this.resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlResume();
            }
        });

        this.unlockButton = (FloatingActionButton) view.findViewById(R.id.fragment_controls_unlock_button);
        this.unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlUnlock();
            }
        });
        // Set before the updateButtons call below, which would otherwise unbox null while
        // recording; onResume later sets it to true, which takes effect at the next redraw.
        isLocked = false;
        // The handler is created on the thread running onCreateView, so relock Runnables run there
        // and can touch the views.
        lockHandler = new Handler();
        updateButtons();
        return view;
    }

    /**
     * Start and stop only forward to the host; the buttons change when the service's broadcast
     * comes back. The host must be a MainActivity or the cast throws ClassCastException.
     */
    private void controlStart() {
        ((MainActivity)getActivity()).onControlStart();
    }

    private void controlStop() {
        ((MainActivity)getActivity()).onControlStop();
    }

    private void controlPause() {
        ((MainActivity)getActivity()).onControlPause();
        // Clearing any pending relock before unlockButtons posts a new one restarts the
        // UNLOCK_TIME countdown instead of leaving an older, earlier relock in place.
        lockHandler.removeCallbacksAndMessages(null);
        unlockButtons();
    }

    private void controlResume() {
        ((MainActivity)getActivity()).onControlResume();
        // This restarts the relock countdown in the same way as a pause.
        lockHandler.removeCallbacksAndMessages(null);
        unlockButtons();
    }

    private void controlUnlock() {
        unlockButtons();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Each return to the foreground relocks the controls; the flag is drawn at the next
        // redraw, which the receiver triggers on the next broadcast.
        this.isLocked = true;
        super.onResume();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the fragment is not resumed are missed, and state is rebuilt from the next data update.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver, new IntentFilter(FitnessActivityService.SERVICE_UPDATE_EVENT_NAME));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering the same receiver instance pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    private void updateButtons() {
        // Every branch sets all five buttons, so the result depends only on the current flags and
        // never on earlier visibility.
        if(isRecording)
        {
            this.startButton.setVisibility(View.GONE);
            if (isLocked) {
                this.stopButton.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.resumeButton.setVisibility(View.GONE);
                this.unlockButton.setVisibility(View.VISIBLE);
            }else {
                this.unlockButton.setVisibility(View.GONE);
                this.stopButton.setVisibility(View.VISIBLE);
                if(isPaused) {
                    this.pauseButton.setVisibility(View.GONE);
                    this.resumeButton.setVisibility(View.VISIBLE);
                }else{
                    this.pauseButton.setVisibility(View.VISIBLE);
                    this.resumeButton.setVisibility(View.GONE);
                }
            }
        } else {
            this.stopButton.setVisibility(View.GONE);
            this.startButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
            this.resumeButton.setVisibility(View.GONE);
            this.unlockButton.setVisibility(View.GONE);
        }
    }

    // shows the controls and locks them again after UNLOCK_TIME
    private void unlockButtons() {
        // Example: an unlock at time t shows the controls at once and relocks them at t+5000 ms,
        // unless a pause or resume tap clears and reschedules the relock first.
        lockHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
               isLocked = true;
               updateButtons();
           }
        }, UNLOCK_TIME);
        isLocked = false;
        updateButtons();
    }
}
