/*
 * Drives the note detector screen from the main screen and checks the pitch, note and octave it
 * shows for tones fed through the test microphone, across silence and a change of tone. It then
 * checks that leaving the screen stops its dispatcher. A second test shows that the settings'
 * volume threshold decides whether a quiet tone is heard.
 */
package com.dalroto.sightread.ui.notedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.dalroto.sightread.AppTest;
import com.dalroto.sightread.R;

import org.junit.Test;

public class NoteDetectorTest extends AppTest {

    /**
     * Joins the three text views with spaces, so a 440 Hz tone reads "440.0Hz A 4".
     */
    private String shown() {
        return ((TextView) view(R.id.pitchText)).getText() + " " + ((TextView) view(R.id.noteText)).getText()
                + " " + ((TextView) view(R.id.octaveText)).getText();
    }

    @Test
    public void showsThePlayedPitchAndKeepsItThroughSilence() {
        start();
        click(R.id.note_detector_btn);
        assertEquals("Note Detector", activity.getSupportActionBar().getTitle().toString());
        mic.play(440);
        assertEquals("440.0Hz A 4", shown());
        // A zero-amplitude tone is silence, and the last reading must stay on screen.
        mic.play(440, 0);
        assertEquals("440.0Hz A 4", shown());
        mic.play(523.25);
        // 523.25 Hz is shown to one decimal, so it reads 523.3Hz.
        assertEquals("523.3Hz C 5", shown());
        // Taken before going back, because after that screen() no longer returns the detector.
        NoteDetector detector = (NoteDetector) screen();
        activity.onBackPressed();
        idle();
        assertTrue(detector.dispatcher.isStopped());
    }

    @Test
    public void volumeThresholdFromSettingsDecidesWhatIsHeard() {
        start();
        // The threshold is the settings value negated: 80 there is -80 here.
        assertEquals(-80, activity.getThreshold());
        click(R.id.note_detector_btn);
        // about -90 dB: under the default threshold of 80 dB down
        mic.play(440, 0.003);
        assertEquals("110.0Hz A 6", shown());
        activity.onBackPressed();
        menu(R.id.menu_settings);
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        SeekBarPreference threshold = ((PreferenceFragmentCompat) screen()).findPreference("volume_threshold");
        assertEquals(80, threshold.getValue());
        threshold.setValue(95);
        // Setting 95 gives -95, a lower bar that the same quiet tone passes.
        assertEquals(-95, activity.getThreshold());
        activity.onBackPressed();
        click(R.id.note_detector_btn);
        mic.play(440, 0.003);
        assertEquals("440.0Hz A 4", shown());
    }
}
