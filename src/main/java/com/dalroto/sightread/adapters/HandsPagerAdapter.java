/*
 * Supplies a two-page pager with the right hand at position 0 and the left hand at position 1.
 * Each page is an ExercisesListFragment built from the same filename and title, and its hand is
 * passed as a "hand" argument string.
 */
package com.dalroto.sightread.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalroto.sightread.ui.excersiseslist.ExercisesListFragment;

public class HandsPagerAdapter extends FragmentStatePagerAdapter {
    String filename;
    String title;
    public HandsPagerAdapter(FragmentManager fm,String filename,String title) {
        super(fm);
        this.filename=filename;
        this.title=title;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; position 0 gets "Right" and any other position
        // gets "Left".
        ExercisesListFragment fragment=new ExercisesListFragment(this.filename,this.title);
        Bundle data=new Bundle();
        if(position==0)
            data.putString("hand","Right");
        else
            data.putString("hand","Left");
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the two branches in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position==0)
            return "Right Hand";
        return "Left Hand";
    }
}
