/*
 * Checks the main menu shown on a plain start and how the activity answers the microphone
 * permission result. The activity is built directly rather than through AppTest.start, so
 * RECORD_AUDIO is not granted beforehand and the start must request it.
 */
package com.dalroto.sightread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheMainMenuAndAsksForTheMicrophone() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Note Detector", this.<Button>view(R.id.note_detector_btn).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.exercises_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rate_btn).getVisibility());
        Toolbar toolbar = view(R.id.main_page_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_info).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_settings).isVisible());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void microphoneDenialClosesTheApp() {
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With request code 12, a granted result leaves the activity running. An empty result
        // array, as when the request is cancelled, finishes it.
        activity.onRequestPermissionsResult(12, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(12, mic, new int[0]);
        assertTrue(activity.isFinishing());
        // A fresh activity is built because the first one is already finishing. An explicit denial
        // must finish this one too.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(12, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
