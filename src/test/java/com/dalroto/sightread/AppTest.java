package com.dalroto.sightread;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** Starts MainActivity as the launcher does, with the microphone allowed and fed by a Mic. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Mic mic = new Mic();
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void feedMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> mic);
    }

    @After
    public void stopMicrophone() throws InterruptedException {
        // onPause stops the screens' audio dispatchers; closing the microphone ends any other
        if (controller != null) controller.pause().stop().destroy();
        mic.close();
    }

    protected MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Ends the app as the system does when it kills the process, then starts it from its saved state. */
    protected void restartFromSavedState() {
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The list of one hand's tab ("Right" or "Left") on the hands screen. */
    protected RecyclerView list(String hand) {
        for (Fragment page : screen().getChildFragmentManager().getFragments())
            if (hand.equals(page.requireArguments().getString("hand")))
                return page.requireView().findViewById(R.id.exercises_list);
        throw new AssertionError("no " + hand + " tab");
    }

    /** Presses the play button of a list row. */
    protected void open(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.exercise_play_btn).performClick();
        idle();
    }

    /** Starts the app and opens a category's exercise through the menus. */
    protected void openExercise(int category, String hand, int row) {
        start();
        goToExercise(category, hand, row);
    }

    /** Opens a category's exercise from the main menu. */
    protected void goToExercise(int category, String hand, int row) {
        click(R.id.exercises_btn);
        open(view(R.id.exercises_list), category);
        open(list(hand), row);
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }
}
