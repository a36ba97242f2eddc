/*
 * Runs one sight-reading exercise: it lays out the current part's notes as staff lines of eight,
 * listens to the microphone, and moves a marker on each time the played pitch matches the expected
 * note. The view model loads the sheet and holds the position, the pause flag and the part queue,
 * so they survive recreation. The fragment observes the loaded sheet and rebuilds the staff views
 * through initSheet and initMusicSheet. Audio runs on its own thread from onResume to onPause, and
 * each detected pitch is handed to processPitch on the UI thread. When a part's last note is
 * matched the next part is drawn, and when none remain the completed panel is shown.
 */
package com.dalroto.sightread.ui.excersise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.dalroto.sightread.MainActivity;
import com.dalroto.sightread.R;
import com.dalroto.sightread.beans.MusicSheet;
import com.dalroto.sightread.beans.Part;
import com.dalroto.sightread.tools.NotesList;
import com.dalroto.sightread.tools.PitchDetector;
import com.dalroto.sightread.views.musicsheet.KeyData;
import com.dalroto.sightread.views.musicsheet.NoteData;
import com.dalroto.sightread.views.musicsheet.SheetMusicView;

import java.util.ArrayList;
import java.util.List;

public class ExerciseFragment extends Fragment {

    private ExerciseViewModel mViewModel;

    /**
     * One view per line of up to eight notes; view i holds notes 8i to 8i+7 of the current part,
     * so note n lives in view n / 8 at slot n % 8.
     */
    private List<SheetMusicView> musicSheets;
    private LinearLayout musicLayout;
    private TextView statusText;
    private ScrollView verScrollView;
    private HorizontalScrollView horScrollView;
    private Button nextBtn, replayBtn, playBtn;
    private Context mContext;
    private AudioProcessor pitchProcessor;
    private SharedPreferences prefs;

    private boolean running = true;

    private ConstraintLayout completedLayout;
    /**
     * Expected pitch names, one per note of the current part in play order; processPitch compares
     * each detected pitch's name against the entry at the current note index.
     */
    List<String> notes;

    private String exName, exTitle;
    /**
     * Silence level in decibels passed to AudioEvent.isSilence; onCreateView replaces this default
     * with the activity's value.
     */
    private int threshold = -80;
    public int currentNote = 0;
    public int currentLine = 0;

    SharedPreferences.Editor editor;

    /**
     * A new dispatcher and thread are made on every init call and stopped in onPause, so one runs
     * for each resumed period.
     */
    AudioDispatcher dispatcher;
    Thread audioThread;



    public static ExerciseFragment newInstance() {
        return new ExerciseFragment();
    }

    public ExerciseFragment()
    {

    }

    /**
     * Stores the names that onCreateView hands to the view model; onSaveInstanceState keeps them
     * so a fragment recreated through the empty constructor gets them back in onCreate.
     */
    public ExerciseFragment(String exName,String exTitle)
    {
        this.exName = exName;
        this.exTitle = exTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_fragment, container, false);
        mContext = getActivity();
        mViewModel = new ViewModelProvider(this).get(ExerciseViewModel.class);
        threshold = ((MainActivity)getActivity()).getThreshold();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        musicLayout = view.findViewById(R.id.music_layout);
        playBtn = view.findViewById(R.id.play_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        replayBtn = view.findViewById(R.id.restart_btn);
        completedLayout = view.findViewById(R.id.completedLayout);
        statusText = view.findViewById(R.id.status_text);

        // Only one of the two scroll views is set for each orientation; scrollTo picks by which
        // field is null, and initMusicSheet styles each line by it.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            verScrollView = view.findViewById(R.id.music_scroll_view);
            horScrollView = null;
        }else{
            horScrollView = view.findViewById(R.id.music_scroll_view_land);
            verScrollView = null;
        }

        // Rebuilds the staff whenever the view model publishes a sheet, both the value posted by
        // loadExercise and, after recreation, the value it already holds.
        mViewModel.getMusic().observe(getViewLifecycleOwner(), new Observer<MusicSheet>() {
            @Override
            public void onChanged(MusicSheet sheet) {
                initSheet(sheet);
            }
        });

        // Order matters: getMusic above creates the LiveData that loadExercise reads, and
        // loadExercise reads the filename set here. Both setters keep only their first value, so a
        // recreated fragment does not replace them.
        mViewModel.setFilename(exName);
        mViewModel.setTitle(exTitle);
        mViewModel.loadExercise();
        ((MainActivity)getActivity()).setAppBarTitle(mViewModel.getTitle());
        ((MainActivity)getActivity()).showBanner(false);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the fragment is
                // popped.
                editor.putBoolean("next",true);
                editor.commit();
                ((MainActivity)getActivity()).popBackStack();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A part index of -1 marks a finished exercise, where the play button does
                // nothing.
                if(mViewModel.getPart() >= 0) {
                    mViewModel.setPaused(!mViewModel.getPaused());
                    initPauseBtn();
                }
            }
        });

        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewModel.getPart() >= 0) {
                    musicSheets.get(mViewModel.getCurrentNote() / 8).setMarkedNote(-1);
                    mViewModel.setCurrentLine(0);
                    mViewModel.setCurrentNote(0);
                    // With the note reset to 0 this marks slot 0 of the first line.
                    musicSheets.get(mViewModel.getCurrentNote() / 8).setMarkedNote(mViewModel.getCurrentNote() % 8);
                } else {
                    ((MainActivity)getActivity()).popBackStack();
                    ((MainActivity)getActivity()).startExercise(mViewModel.getFilename(),mViewModel.getTitle());
                }
            }
        });

        initPauseBtn();

        return view;
    }

    public void setStatusText(String status)
    {
        // A "Correct" message is not overwritten by a wrong-note message while its fade is still
        // running; the tag turns to "Done" once the fade ends. A new "Correct" always shows and
        // restarts the fade.
        if(status.equals("Correct") || !statusText.getText().toString().equals("Correct") || statusText.getTag().equals("Done")) {
            if(status.equals("Correct")){
                statusText.setTextColor(mContext.getResources().getColor(R.color.colorCorrect));
            }else{
                statusText.setTextColor(mContext.getResources().getColor(R.color.colorWrong));
            }
            statusText.setText(status);
            statusText.setAlpha(1f);
            statusText.clearAnimation();

            // Fades to invisible over one second, with the tag recording whether the fade is in
            // progress.
            statusText.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    statusText.setTag("Playing");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    statusText.setTag("Done");
                }
            });
        }
    }

    public void initPauseBtn()
    {
        if(mViewModel.getPaused())
            playBtn.setBackgroundResource(R.drawable.ic_play);
        else
            playBtn.setBackgroundResource(R.drawable.ic_pause);
    }

    @Override
    public void onPause() {
        // Stops the microphone thread that init started in onResume; the next onResume builds a
        // new dispatcher.
        dispatcher.removeAudioProcessor(pitchProcessor);
        dispatcher.stop();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment with the empty constructor, so the names come back
        // from the saved state.
        if (savedInstanceState != null) {
            exName = savedInstanceState.getString("exName");
            exTitle = savedInstanceState.getString("exTitle");
        }
        ((MainActivity)getActivity()).showBanner(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("exName", exName);
        outState.putString("exTitle", exTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pitch listening starts each time the fragment becomes visible.
        init();
    }

    public void initSheet(MusicSheet sheet)
    {


        // A fresh list, because initMusicSheet appends to it after removing the old views from the
        // layout.
        musicSheets = new ArrayList<SheetMusicView>();
            if (sheet.getTrebleSheet().getParts() != null) {
                // initParts builds the part queue only on its first call, so later calls redraw
                // the part already chosen.
                mViewModel.initParts(sheet.getTrebleSheet().getParts().size());
                initMusicSheet(sheet.getTrebleSheet().getParts(), mViewModel.getPart(), 1);
            } else if (sheet.getBassSheet().getParts() != null){
                mViewModel.initParts(sheet.getBassSheet().getParts().size());
                initMusicSheet(sheet.getBassSheet().getParts(), mViewModel.getPart(), 2);
            } else {
                Toast.makeText(getActivity(), "The exercise file is wrong/ No treble or bass sheet", Toast.LENGTH_LONG).show();
                return;
            }
            if(mViewModel.getCurrentLine() - 1 > 0)
                scrollTo(musicSheets.get(mViewModel.getCurrentLine() - 1));


    }

    public void scrollTo(final View view)
    {
        if(verScrollView == null) {

            horScrollView.post(new Runnable() {
                @Override
                public void run() {
                    horScrollView.smoothScrollTo(view.getLeft() + view.getWidth() /2,0);
                }
            });
        }else{
            verScrollView.post(new Runnable() {
                @Override
                public void run() {
                    verScrollView.smoothScrollTo(0, view.getTop() + view.getHeight()/2);
                }
            });
        }
    }

    public void showCompleted(){
        // Pausing makes processPitch ignore input, and the play button icon follows the flag.
        mViewModel.setPaused(true);
        initPauseBtn();
        completedLayout.setVisibility(View.VISIBLE);
    }

    public void initMusicSheet(List<Part> parts, int index, int clef)
    {
        // Reset the expected pitches and remove the old line views before drawing another part.
        notes = new ArrayList<String>();
        musicLayout.removeAllViews();

        if (index < 0) {
            showCompleted();
            return;
        }

        // The key's index selects a row of semitone values per staff position, so each position
        // maps to a semitone already altered by the key signature.
        KeyData key = new KeyData(parts.get(index).getKey());

        int[] listNotes;
        String[] listOctaves;
        // C major's row, the unaltered note of each position
        int[] naturalNotes;

        // Clef 1 reads the treble tables; any other value reads the bass tables.
        if(clef == 1) {
            listNotes = NotesList.trebleListNotes[key.getIndex()];
            listOctaves = NotesList.trebleListOctaves;
            naturalNotes = NotesList.trebleListNotes[0];
        } else {
            listNotes = NotesList.bassListNotes[key.getIndex()];
            listOctaves = NotesList.bassListOctaves;
            naturalNotes = NotesList.bassListNotes[0];
        }

        String[] tempSplit = parts.get(index).getNotes().split(",");

        List<NoteData> sheetNotes = new ArrayList<NoteData>();

        // Each entry is "position:duration", optionally marked with s (sharp) or f (flat)
        for(int x = 0; x < tempSplit.length; x++)
        {
            int durationValue;
            String tempNote = tempSplit[x];
            NoteData.NoteType type = NoteData.NoteType.NORMAL;
            NoteData.NoteDuration duration = NoteData.NoteDuration.FOURTH;

            if(tempNote.indexOf("s") != -1)
            {
                tempNote = tempNote.replace("s", "");
                type = NoteData.NoteType.SHARP;
            }
            // If an entry holds both letters, this check comes last, so the flat wins.
            if(tempNote.indexOf("f") != -1)
            {
                tempNote = tempNote.replace("f", "");
                type = NoteData.NoteType.FLAT;
            }
            int position;
            try
            {
                // For "5s:4" the s is stripped to give "5:4", position 5 and duration value 4. A
                // missing colon or a non-number lands in the catch.
                position = Integer.parseInt(tempNote.substring(0, tempNote.indexOf(":")));
                durationValue = Integer.parseInt(tempNote.substring(tempNote.indexOf(":") + 1,tempNote.length()));
            } catch(Exception e)
            {
                Toast.makeText(getActivity(), "The exercise file is wrong/To integer parse Error", Toast.LENGTH_LONG).show();
                return;
            }

            switch(durationValue)
            {
                case 1:
                    duration = NoteData.NoteDuration.WHOLE;
                    break;
                case 2:
                    duration = NoteData.NoteDuration.HALF;
                    break;
                case 4:
                    duration = NoteData.NoteDuration.FOURTH;
                    break;
                case 8:
                    duration = NoteData.NoteDuration.EIGHTH;
                    break;
                case 16:
                    duration = NoteData.NoteDuration.SIXTEENTH;
                    break;
                default:
                    duration = null;
                    break;
            }

            // Only positions 0 to 14 and the five durations above are accepted; anything else
            // stops the build with a message.
            if(position >= 0 && position <= 14 && duration != null) {
                sheetNotes.add(new NoteData(position, duration, type));
            }
            else{
                Toast.makeText(getActivity(), "The exercise file is wrong/ Invalid value", Toast.LENGTH_LONG).show();
                return;
            }
            // A semitone index from 0 to 11 that wraps at the ends into the next or previous
            // octave. For example, 11 sharp gives 12, which becomes 0 an octave up, and 0 flat
            // gives -1, which becomes 11 an octave down. A key's B sharp is the C above.
            int currentNote = listNotes[position];
            int octave = Integer.parseInt(listOctaves[position]);
            // When the key turns a position whose natural semitone is 11 into 0, the pitch has
            // crossed into the next octave, so the octave goes up with it.
            if(naturalNotes[position] == 11 && currentNote == 0)
                octave++;
            switch (type) {
                case SHARP:
                    currentNote += 1;
                    break;
                case FLAT:
                    currentNote -= 1;
                    break;
                default:
                    break;

            }
            if(currentNote < 0 ) {
                currentNote = 11;
                octave--;
            }
            if(currentNote > 11) {
                currentNote = 0;
                octave++;
            }
            // The octave number is appended to the note name, giving the form that processPitch
            // compares PitchDetector.getNote results with.
            notes.add(NotesList.notes[currentNote] + octave);
        }
        // Lines of eight: 19 notes give ceil(19 / 8) = 3 views holding notes 0 to 7, 8 to 15 and
        // 16 to 18, the last sublist capped at the list size.
        for(int x = 0; x < Math.ceil((double)sheetNotes.size()/8); x++)
        {
            musicSheets.add(new SheetMusicView(mContext));

            musicSheets.get(x).setMarkedNote(-1);

            musicSheets.get(x).setNotes(sheetNotes.subList(x * 8, ((x + 1) * 8) > sheetNotes.size() ? sheetNotes.size() : ((x + 1) * 8)));

            musicSheets.get(x).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getActivity().getResources().getDimensionPixelSize(R.dimen.sheet_height)));
            // In portrait each line is drawn with clef, timing and key. In landscape the lines sit
            // side by side, so each gets clef 0 and only the first is given them, after the loop.
            if (horScrollView == null) {
                musicSheets.get(x).setClef(clef);
                musicSheets.get(x).setShowTiming(true);
                musicSheets.get(x).setKey(parts.get(index).getKey());
            } else {
                musicSheets.get(x).setClef(0);
            }
            musicLayout.addView(musicSheets.get(x));
        }

        musicSheets.get(0).setClef(clef);
        musicSheets.get(0).setShowTiming(true);
        musicSheets.get(0).setKey(parts.get(index).getKey());
        musicSheets.get(mViewModel.getCurrentNote() / 8).setMarkedNote(mViewModel.getCurrentNote() % 8);

    }

    public void init()
    {
        // Overlap 0 means consecutive buffers share no samples.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone((int) PitchDetector.SAMPLE_RATE, PitchDetector.BUFFER, 0);
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult pitchDetectionResult, final AudioEvent audioEvent) {

                final float pitchInHz = pitchDetectionResult.getPitch();

                // A detached fragment has no activity to post to, so the dispatcher is stopped
                // from the audio thread instead.
                if(getActivity() != null) {
                    // Results arrive on the audio thread; views and view model are touched only on
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (running)
                                processPitch(pitchInHz, audioEvent);
                        }
                    });
                }else{
                    dispatcher.removeAudioProcessor(pitchProcessor);
                    dispatcher.stop();
                }
            }
        };
        pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, PitchDetector.SAMPLE_RATE, PitchDetector.BUFFER, pdh);
        dispatcher.addAudioProcessor(pitchProcessor);

        // The dispatcher loops over microphone buffers on this thread until stop is called.
        audioThread = new Thread(dispatcher,"Audio Thread");
        audioThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void processPitch(float pitch, AudioEvent audioEvent)
    {
        // Input is ignored while paused, when no pitch was found (the detector reports a negative
        // value), or when the buffer is quieter than threshold.
        if(mViewModel.getPaused() || (pitch < 0 || audioEvent.isSilence(threshold)))
            return;

        if (PitchDetector.getNote(pitch).equals(notes.get(mViewModel.getCurrentNote()))) {
            setStatusText("Correct");
            PitchDetector.getFrequency(notes.get(mViewModel.getCurrentNote()));
            mViewModel.setCurrentNote(mViewModel.getCurrentNote() + 1);
            // After the part's last note the position resets and the next part is drawn; initSheet
            // then draws it, or shows the completed panel when nextPart has set -1.
            if (mViewModel.getCurrentNote() >= notes.size()) {
                mViewModel.setCurrentNote(0);
                mViewModel.setCurrentLine(0);
                mViewModel.nextPart();
                initSheet(mViewModel.getMusic().getValue());
            } else {
                // Move the marker to the next note in line
                musicSheets.get(mViewModel.getCurrentNote() / 8).setMarkedNote(mViewModel.getCurrentNote() % 8);
                if (mViewModel.getCurrentLine() != mViewModel.getCurrentNote() / 8)
                {
                    musicSheets.get(mViewModel.getCurrentLine()).setMarkedNote(-1);
                    scrollTo(musicSheets.get(mViewModel.getCurrentLine()));
                    mViewModel.setCurrentLine(mViewModel.getCurrentLine() + 1);
                }
            }
        } else {
            // A pitch below the expected note's frequency in hertz reports too low; anything else
            // reports too high.
            if ((pitch - PitchDetector.getFrequency(notes.get(mViewModel.getCurrentNote()))) < 0.00) {
                setStatusText("Wrong note, too low");
            } else {
                setStatusText("Wrong note, too high");
            }
        }
    }
}
