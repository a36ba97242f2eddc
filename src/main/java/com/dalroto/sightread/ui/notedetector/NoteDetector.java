/*
 * Listens to the default microphone and shows the detected pitch in Hz, its note letter and its
 * octave in three text views. onResume calls init, which builds a TarsosDSP dispatcher with an
 * FFT_YIN pitch processor and runs it on its own thread. Each pitch result is posted from that
 * thread to the UI thread, where processPitch updates the views. onPause removes the processor and
 * stops the dispatcher, so every resume starts a fresh dispatcher and thread. Silent or pitchless
 * buffers leave the last reading on screen.
 */
package com.dalroto.sightread.ui.notedetector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.dalroto.sightread.MainActivity;
import com.dalroto.sightread.R;
import com.dalroto.sightread.tools.PitchDetector;

public class NoteDetector extends Fragment {

    private Context mContext;
    private NoteDetectorViewModel mViewModel;

    TextView pitchText;
    TextView noteText;
    TextView octaveText;

    /**
     * Fallback reading shown until a real pitch arrives; lastNote must end in a one-character
     * octave because processPitch splits off its last character.
     */
    float lastPitch = 110;
    String lastNote = "A6";
    Thread audioThread;
    AudioDispatcher dispatcher;
    private boolean running = true;
    private AudioProcessor pitchProcessor;
    /**
     * Silence level in dB passed to AudioEvent.isSilence; the -80 default is replaced by
     * MainActivity's value in onCreateView.
     */
    private int threshold = -80;

    public static NoteDetector newInstance() {
        return new NoteDetector();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_detector_fragment, container, false);
        mContext = getActivity();
        mViewModel = new ViewModelProvider(this).get(NoteDetectorViewModel.class);

        pitchText = view.findViewById(R.id.pitchText);
        noteText = view.findViewById(R.id.noteText);
        octaveText = view.findViewById(R.id.octaveText);

        // The cast requires the host activity to be MainActivity.
        threshold = ((MainActivity) getActivity()).getThreshold();
        ((MainActivity) getActivity()).setAppBarTitle("Note Detector");
        return view;
    }

    // Initialize microphone listener to start listening to notes when user opens page
    public void init() {
        // Initialize audio dispatcher and add Pitch Processor
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone((int) PitchDetector.SAMPLE_RATE, PitchDetector.BUFFER, 0);
        // handlePitch runs on the audio thread, so it must not touch views directly.
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                final float pitchInHz = result.getPitch();
                // A null activity means the fragment is detached, so the dispatcher is stopped
                // from the audio thread instead of posting an update.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(running) {
                                processPitch(pitchInHz, e);
                            }
                        }
                    });
                } else {
                    dispatcher.removeAudioProcessor(pitchProcessor);
                    dispatcher.stop();
                }
            }
        };
        pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, PitchDetector.SAMPLE_RATE, PitchDetector.BUFFER, pdh);
        dispatcher.addAudioProcessor(pitchProcessor);

        //Run the dispatcher on a separate audio thread
        audioThread = new Thread(dispatcher, "Audio Thread");
        // dispatcher.run keeps reading microphone buffers until stop is called, so it must stay
        // off the UI thread.
        audioThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Relies on init having run in onResume, which the fragment lifecycle calls before
        // onPause.
        dispatcher.removeAudioProcessor(pitchProcessor);
        dispatcher.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    public void processPitch(float pitchInHz, AudioEvent audioEvent) {
        // If no pitch is detected, show last detected/set pitch
        if(!(pitchInHz >= 0) || audioEvent.isSilence(threshold)) {
            if(lastPitch != 0) {
                pitchText.setText(String.format("%.01f", lastPitch) + "Hz");
            }
            // Splits the stored name at its last character, e.g. "A6" shows A and 6.
            noteText.setText(lastNote.substring(0,lastNote.length()-1));
            octaveText.setText(lastNote.substring(lastNote.length() - 1, lastNote.length()));
        } else {
            pitchText.setText(String.format("%.01f", pitchInHz) + "Hz");
            String note = PitchDetector.getNote(pitchInHz);
            noteText.setText(note.substring(0,note.length()-1));
            octaveText.setText(note.substring(note.length()-1, note.length()));

            lastPitch = pitchInHz;
            lastNote = note;
        }
    }
}
