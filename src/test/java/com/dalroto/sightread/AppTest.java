package com.dalroto.sightread;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Starts MainActivity as the launcher does, with the microphone allowed and fed by a Mic. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Mic mic = new Mic();
    protected MainActivity activity;

    @Before
    public void feedMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> mic);
    }

    @After
    public void stopMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    protected MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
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

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }
}
