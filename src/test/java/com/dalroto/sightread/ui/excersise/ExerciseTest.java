/*
 * Plays exercises through the test microphone and checks the exercise screen. It covers note
 * matching, the marker moving across staff lines, part changes, pause, restart and next, the
 * random category, bass sheets, landscape layout, staff redraws and bad note entries. Each test
 * opens an exercise through the menus, then calls opened() to fetch the shown ExerciseFragment and
 * its ViewModel. Mic.play feeds one sine buffer and waits until the app has read it. Native
 * graphics lets staff lines be drawn into bitmaps, and their pixels locate the marker.
 */
package com.dalroto.sightread.ui.excersise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalroto.sightread.AppTest;
import com.dalroto.sightread.R;
import com.dalroto.sightread.beans.MusicSheet;
import com.dalroto.sightread.beans.Part;
import com.dalroto.sightread.tools.PitchDetector;
import com.dalroto.sightread.views.musicsheet.NoteData;
import com.dalroto.sightread.views.musicsheet.SheetMusicView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseTest extends AppTest {
    private ExerciseFragment exercise;
    private ExerciseViewModel model;

    /**
     * Must be called again after any screen change, because the fragment, and so its
     * fragment-scoped ViewModel, is replaced.
     */
    private void opened() {
        exercise = (ExerciseFragment) screen();
        model = new ViewModelProvider(exercise).get(ExerciseViewModel.class);
    }

    private String status() {
        return ((TextView) view(R.id.status_text)).getText().toString();
    }

    private LinearLayout lines() {
        return view(R.id.music_layout);
    }

    private static Bitmap picture(View sheet) {
        Bitmap picture = Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(), Bitmap.Config.ARGB_8888);
        sheet.draw(new Canvas(picture));
        return picture;
    }

    /** Draws a staff line and returns the first column of its marker, or -1 without one. */
    private int markerLeft(int line) {
        // The marker is found by one exact ARGB pixel value. Scanning column by column returns its
        // left edge.
        Bitmap picture = picture(lines().getChildAt(line));
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++)
                if (picture.getPixel(x, y) == 0x400000FF) return x;
        return -1;
    }

    /** Plays the note the marker is on. */
    private void playRight() {
        // The pitch comes from the note name at the model's current index, so it stays correct as
        // parts change.
        mic.play(PitchDetector.getFrequency(exercise.notes.get(model.getCurrentNote())));
        // lets the status text's fade finish
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void playingTheRightNotesWalksThroughEveryPart() {
        openExercise(0, "Right", 0);
        opened();
        assertEquals("Around Middle C", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("C4", "D4", "E4", "F4", "G4", "F4", "E4", "D4", "C4"), exercise.notes);
        // 9 notes: a line of 8 and a line of 1
        assertEquals(2, lines().getChildCount());
        // At the start only the first line carries the marker.
        int firstMark = markerLeft(0);
        assertTrue(firstMark > 0);
        assertEquals(-1, markerLeft(1));

        // B3 is below the first note C4 and D4 above it. Both must be reported without advancing
        // the current note.
        mic.play(PitchDetector.getFrequency("B3"));
        assertEquals("Wrong note, too low", status());
        mic.play(PitchDetector.getFrequency("D4"));
        assertEquals("Wrong note, too high", status());
        assertEquals(0, model.getCurrentNote());
        for (int i = 1; i <= 8; i++) {
            playRight();
            assertEquals("Correct", status());
            assertEquals(i, model.getCurrentNote());
            if (i == 1) assertTrue(markerLeft(0) > firstMark);
        }
        assertEquals(1, model.getCurrentLine());
        assertEquals(-1, markerLeft(0));
        assertTrue(markerLeft(1) > 0);
        // The ninth right note ends the first part, so the next part is loaded.
        playRight();
        // the second part
        assertEquals(Arrays.asList("G4", "A4", "B4", "C5", "B4", "A4", "G4"), exercise.notes);
        assertEquals(1, lines().getChildCount());
        // Seven more notes end the last part. The completed layout must show and the model must
        // pause.
        for (int i = 0; i < 7; i++) playRight();
        assertEquals(View.VISIBLE, view(R.id.completedLayout).getVisibility());
        assertTrue(model.getPaused());
    }

    @Test
    public void pauseRestartAndNext() {
        openExercise(0, "Right", 0);
        opened();
        // While paused, a right note must not advance.
        click(R.id.play_btn);
        assertTrue(model.getPaused());
        mic.play(PitchDetector.getFrequency("C4"));
        assertEquals(0, model.getCurrentNote());
        click(R.id.play_btn);
        playRight();
        playRight();
        assertEquals(2, model.getCurrentNote());
        click(R.id.restart_btn);
        assertEquals(0, model.getCurrentNote());
        // The sheet's LiveData is kept so the test can check that leaving the screen removes its
        // observer.
        LiveData<MusicSheet> music = model.getMusic();
        click(R.id.next_btn);
        assertEquals("G Major", activity.getSupportActionBar().getTitle().toString());
        // the closed exercise's screen no longer observes its sheet
        assertFalse(music.hasObservers());
        opened();
        // The new exercise's notes must include one of these sharpened names.
        assertTrue(exercise.notes.contains("C#5") || exercise.notes.contains("F#5"));
        // G Major is the list's last row: Next returns to the list, and the flag it leaves
        // must not make a later back open an exercise
        click(R.id.next_btn);
        assertTrue(list("Right").isShown());
        open(list("Right"), 0);
        activity.onBackPressed();
        idle();
        assertTrue(list("Right").isShown());
    }

    @Test
    public void randomCategoryStartsOneOfItsExercises() {
        start();
        click(R.id.exercises_btn);
        // Row 2 is the Random category. It opens an exercise straight from the categories list,
        // leaving two back stack entries and the play button shown.
        open(view(R.id.exercises_list), 2);
        opened();
        assertTrue(Arrays.asList("Around Middle C", "G Major", "Bass Clef Steps", "C Major Scale")
                .contains(activity.getSupportActionBar().getTitle().toString()));
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, view(R.id.play_btn).getVisibility());
    }

    @Test
    public void bassSheetIsReadWhenTheTrebleSheetHasNoParts() {
        // The left hand exercise's notes come out in octave 3. After a restart from saved state
        // the same exercise is shown again, starting at C3.
        openExercise(0, "Left", 0);
        opened();
        assertEquals(Arrays.asList("C3", "D3", "E3", "F3", "G3", "F3", "E3", "D3", "C3"), exercise.notes);
        playRight();
        assertEquals("Correct", status());
        restartFromSavedState();
        opened();
        assertEquals("Bass Clef Steps", activity.getSupportActionBar().getTitle().toString());
        assertEquals("C3", exercise.notes.get(0));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLinesScrollSidewaysWithTheClefOnTheFirstOnly() {
        // The first right hand exercise of category 1 gives two lines in landscape.
        openExercise(1, "Right", 0);
        opened();
        assertTrue(lines().getParent() instanceof HorizontalScrollView);
        assertEquals(2, lines().getChildCount());
        // onMeasure makes a line with a clef wider than one without
        assertTrue(lines().getChildAt(0).getWidth() > lines().getChildAt(1).getWidth());
    }

    @Test
    public void staffLinesAreLaidOutAgainWhenTheirClefNotesOrSizeChange() {
        openExercise(0, "Right", 0);
        // The line is redrawn after each change to its clef, its notes and then its height, so a
        // stale layout would show in the picture. A fresh view given the same clef, notes, timing,
        // key and doubled height must then draw identically.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.sheet_height);
        SheetMusicView line = (SheetMusicView) lines().getChildAt(1);
        assertEquals(height, line.getMeasuredHeightAndState());
        SheetMusicView fresh = new SheetMusicView(activity);
        lines().addView(fresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2 * height));
        idle();
        picture(fresh); // no notes yet
        List<NoteData> notes = new ArrayList<>();
        // Positions 0 to 14 in steps of 2 give eight FOURTH notes.
        for (int position = 0; position <= 14; position += 2)
            notes.add(new NoteData(position, NoteData.NoteDuration.FOURTH, NoteData.NoteType.NORMAL));
        line.setClef(2);
        idle();
        picture(line);
        line.setNotes(notes);
        idle();
        picture(line);
        line.getLayoutParams().height = 2 * height;
        line.requestLayout();
        fresh.setNotes(notes);
        fresh.setClef(2);
        fresh.setShowTiming(true);
        fresh.setKey("C");
        idle();
        assertTrue(picture(line).sameAs(picture(fresh)));
    }

    @Test
    public void accidentalsWrapAroundTheOctaveAndBadEntriesAreReported() {
        openExercise(0, "Right", 0);
        opened();
        Gson gson = new Gson();
        // As the expected names show, position 0 is B3 and position 7 is B4. So 0s raises B3
        // across the octave to C4, 1f lowers C4 to B3, 7f gives A#4 and 11s gives F#5.
        Part part = gson.fromJson("{\"key\":\"C\",\"notes\":\"0s:4,1f:4,7f:4,11s:4\"}", Part.class);
        exercise.initMusicSheet(Collections.singletonList(part), 0, 1);
        assertEquals(Arrays.asList("C4", "B3", "A#4", "F#5"), exercise.notes);
        // C# major's B line is B sharp, the C above
        exercise.initMusicSheet(Collections.singletonList(gson.fromJson("{\"key\":\"C#\",\"notes\":\"7:4\"}", Part.class)), 0, 1);
        assertEquals(Collections.singletonList("C5"), exercise.notes);

        // An entry without a colon, and a position of 15, must each be reported by a toast rather
        // than thrown.
        exercise.initMusicSheet(Collections.singletonList(gson.fromJson("{\"key\":\"C\",\"notes\":\"1-4\"}", Part.class)), 0, 1);
        assertEquals("The exercise file is wrong/To integer parse Error", ShadowToast.getTextOfLatestToast());
        exercise.initMusicSheet(Collections.singletonList(gson.fromJson("{\"key\":\"C\",\"notes\":\"15:4\"}", Part.class)), 0, 1);
        assertEquals("The exercise file is wrong/ Invalid value", ShadowToast.getTextOfLatestToast());
    }
}
