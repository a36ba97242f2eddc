/*
 * Checks the pitch detection screen's microphone handling under Robolectric. A source provider
 * captures the AudioRecord the activity creates and feeds it from the test microphone. Once
 * permission is granted, a 440 Hz tone must show about 440 Hz and "A4", and the note must stay
 * through silence. Destroying the activity must leave that recorder uninitialized. Denying the
 * permission must finish the screen.
 */
package com.dalroto.sightread.ui.pitchdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.widget.TextView;

import com.dalroto.sightread.AppTest;
import com.dalroto.sightread.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

public class PitchDetectionActivityTest extends AppTest {
    /**
     * Used both to grant the permission and as the permissions passed to the result callback.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    @Test
    public void asksForTheMicrophoneThenShowsPitchAndNote() {
        // A one-element array lets the lambda below hand back the recorder it is given.
        AudioRecord[] recorder = new AudioRecord[1];
        ShadowAudioRecord.setSourceProvider(record -> {
            recorder[0] = record;
            return mic;
        });
        ActivityController<PitchDetectionActivity> controller = Robolectric.buildActivity(PitchDetectionActivity.class).setup();
        PitchDetectionActivity screen = controller.get();
        // Setting up the activity must already have asked for the microphone.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow application grants the permission before the granted result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        screen.onRequestPermissionsResult(12, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
        mic.play(440);
        String pitch = ((TextView) screen.findViewById(R.id.pitchText)).getText().toString();
        assertTrue(pitch.endsWith("Hz"));
        // Only the number before "Hz" is compared, within 0.1 Hz of 440.
        assertEquals(440, Float.parseFloat(pitch.replace("Hz", "")), 0.1);
        // Unlike the note detector screen, this one shows note and octave together with no space.
        assertEquals("A4", ((TextView) screen.findViewById(R.id.noteText)).getText().toString());
        mic.play(440, 0);
        assertEquals("A4", ((TextView) screen.findViewById(R.id.noteText)).getText().toString());
        assertFalse(screen.isFinishing());
        // leaving the screen releases the microphone
        controller.pause().stop().destroy();
        // Holds only if the activity created a recorder through the provider above.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder[0].getState());
    }

    @Test
    public void aDenialFinishesIt() {
        PitchDetectionActivity screen = Robolectric.buildActivity(PitchDetectionActivity.class).setup().get();
        // No permission is granted beforehand; the denied result alone must end the screen.
        screen.onRequestPermissionsResult(12, MIC, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }
}
