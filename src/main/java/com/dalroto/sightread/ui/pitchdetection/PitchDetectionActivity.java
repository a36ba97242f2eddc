/*
 * Standalone activity that asks for the RECORD_AUDIO permission, then listens to the default
 * microphone and shows the detected pitch and the full note name. init builds a TarsosDSP
 * dispatcher with an FFT_YIN pitch processor on a new thread, and each result is posted to the UI
 * thread for processPitch. init runs from onCreate when the permission is already held, or from
 * onRequestPermissionsResult once it is granted; a denial finishes the activity. Only onDestroy
 * stops the dispatcher, and silent or pitchless buffers keep the last reading on screen.
 */
package com.dalroto.sightread.ui.pitchdetection;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.dalroto.sightread.R;
import com.dalroto.sightread.tools.PitchDetector;

public class PitchDetectionActivity extends AppCompatActivity {

    Context mContext;

    TextView pitchText;
    TextView noteText;

    /**
     * Both start empty: lastPitch 0 marks that there is no reading yet, and lastNote stays null
     * until the first detected pitch.
     */
    float lastPitch;
    String lastNote;

    AudioDispatcher dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = this;
        pitchText = findViewById(R.id.pitchText);
        noteText = findViewById(R.id.noteText);

        // Request code 12 must match the case handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    12);
        } else {
            init();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 12 is handled; any other code does nothing.
        switch (requestCode) {
            case 12: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    init();

                } else {

                    // permission denied
                    finish();
                }
                return;
            }
        }
    }

    // Initialize microphone listener to start listening to notes when user opens page
    public void init() {
        // Initialize audio dispatcher and add Pitch Processor
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone((int) PitchDetector.SAMPLE_RATE, PitchDetector.BUFFER, 0);
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                final float pitchInHz = result.getPitch();
                // Views may only be changed on the UI thread, so each result is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processPitch(pitchInHz, e);
                    }
                });
            }
        };
        // The processor is not kept in a field; stopping the dispatcher in onDestroy is what ends
        // it.
        AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, PitchDetector.SAMPLE_RATE, PitchDetector.BUFFER, pdh);
        dispatcher.addAudioProcessor(p);

        //Run the dispatcher on a separate audio thread
        new Thread(dispatcher, "Audio Thread").start();
    }

    @Override
    protected void onDestroy() {
        // Ends the audio thread and releases the microphone; a denial leaves no dispatcher.
        if (dispatcher != null)
            dispatcher.stop();
        super.onDestroy();
    }

    public void processPitch(float pitchInHz, AudioEvent audioEvent) {
        // If no pitch is detected, show last detected/set pitch
        if(!(pitchInHz >= 0) || audioEvent.isSilence(-80)) {
            if(lastPitch != 0) {
                // Prints the raw float with no rounding, e.g. 440.0Hz.
                pitchText.setText(lastPitch + "Hz");
            }
            noteText.setText(lastNote);
        } else {
            pitchText.setText(pitchInHz + "Hz");
            String note = PitchDetector.getNote(pitchInHz);
            noteText.setText(note);

            lastPitch = pitchInHz;
            lastNote = note;
        }
    }
}
