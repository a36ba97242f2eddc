/*
 * Hosts a ViewPager whose pages come from HandsPagerAdapter, built from the file type and title
 * this fragment was given, and styles the TabLayout above it. Type and title are saved with the
 * instance state and restored in onCreate before onCreateView builds the adapter, so a recreated
 * fragment passes the same values to its pages.
 */
package com.dalroto.sightread.ui.exercisestabs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalroto.sightread.R;
import com.dalroto.sightread.adapters.HandsPagerAdapter;

public class ExercisesTabs extends Fragment {

    HandsPagerAdapter handsPagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    String type = "";
    String title = "";

    public ExercisesTabs() {
    }

    public ExercisesTabs(String type, String title) {
        this.type = type;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment with the empty constructor, so the file and title come
        // back from the saved state.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hands_fragment, container, false);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        handsPagerAdapter = new HandsPagerAdapter(getChildFragmentManager(), type, title);
        viewPager = root.findViewById(R.id.pager);
        viewPager.setAdapter(handsPagerAdapter);

        tabLayout = root.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorBlue));
        // The first color applies to unselected tab text and the second to the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#ffffff"));

        return root;
    }
}
