/*
 * Shows one track's results in a single fragment container switched by two tabs. Each tab
 * selection builds a new fragment and replaces whatever the container holds, so the only thing the
 * two views share is the "tripID" extra in this activity's intent.
 */
package com.norvitia.staticmob.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.norvitia.staticmob.R;
import com.norvitia.staticmob.fragments.FragmentActivityResultsMap;
import com.norvitia.staticmob.fragments.FragmentActivityResultsOverview;

/**
 * Shows the results of the track named by the "tripID" extra: an overview tab and a map tab.
 * Both fragments read the extra from this activity's intent.
 */
public class ActivityResultsActivity extends AppCompatActivity
        implements FragmentActivityResultsOverview.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        TabLayout tabs = (TabLayout) findViewById(R.id.activity_results_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.activity_results_overview));
        tabs.addTab(tabs.newTab().setText(R.string.activity_results_map));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the overview tab; every other position gets the map. A new
                // fragment is built on each selection, so nothing carries over between switches.
                if (tab.getPosition() == 0) {
                    showFragment(new FragmentActivityResultsOverview());
                } else {
                    showFragment(new FragmentActivityResultsMap());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After recreation the fragment manager restores the shown fragment itself, so the
        // overview is added only on first creation.
        if (savedInstanceState == null) {
            showFragment(new FragmentActivityResultsOverview());
        }
    }

    private void showFragment(Fragment fragment) {
        // Uses the same tag as MainActivity; replace drops the previous fragment from the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_results_fragment_container, fragment, MainActivity.VISIBLE_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
