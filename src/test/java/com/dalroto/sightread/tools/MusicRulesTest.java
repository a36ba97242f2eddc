/*
 * Checks key signatures against the note tables, and pitch naming. For each key, KeyData gives an
 * index into NotesList's tables, a sharp or flat symbol and the staff positions of its
 * accidentals. The row at that index must equal row 0 with every position sharing a letter with
 * those lines moved one semitone. The bass row is checked two positions lower. PitchDetector must
 * name a frequency by its nearest note and turn a name back into its frequency.
 */
package com.dalroto.sightread.tools;

import static org.junit.Assert.assertEquals;

import com.dalroto.sightread.views.musicsheet.KeyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    /** The notes a key expects: C's notes, with the letters on the key signature's lines altered. */
    private static void assertKeyNotes(String key, int index, KeyData.Symbol symbol, Integer... positions) {
        KeyData data = new KeyData(key);
        assertEquals(index, data.getIndex());
        assertEquals(symbol, data.getSymbol());
        assertEquals(Arrays.asList(positions), data.getPositions());
        int step = symbol == KeyData.Symbol.SHARP ? 1 : 11;
        for (int position = 0; position < 15; position++) {
            int expected = NotesList.trebleListNotes[0][position];
            for (int line : positions)
                if ((line - position) % 7 == 0) expected = (expected + step) % 12;
            assertEquals(key + " at " + position, expected, NotesList.trebleListNotes[index][position]);
            // the bass staff starts two letters above the treble one
            if (position >= 2)
                assertEquals(key + " bass at " + position, expected, NotesList.bassListNotes[index][position - 2]);
        }
    }

    @Test
    public void keySignaturesAlterTheirLettersInTheNoteTables() {
        // C alters nothing, so its row must equal row 0 itself. It reports FLAT with no positions.
        assertKeyNotes("C", 0, KeyData.Symbol.FLAT);
        assertKeyNotes("G", 7, KeyData.Symbol.SHARP, 11);
        assertKeyNotes("e", 7, KeyData.Symbol.SHARP, 11);
        assertKeyNotes("E", 10, KeyData.Symbol.SHARP, 11, 8, 12, 9);
        assertKeyNotes("F", 1, KeyData.Symbol.FLAT, 7);
        assertKeyNotes("Ab", 4, KeyData.Symbol.FLAT, 7, 10, 6, 9);
        assertKeyNotes("C#", 5, KeyData.Symbol.SHARP, 11, 8, 12, 9, 6, 10, 7);
    }

    @Test
    public void pitchesAreNamedByTheNearestNote() {
        assertEquals("A4", PitchDetector.getNote(440f));
        // 452 Hz must still be named A4, being nearer 440 than A#4 at about 466.
        assertEquals("A4", PitchDetector.getNote(452f));
        assertEquals("C4", PitchDetector.getNote(261.63f));
        assertEquals("B3", PitchDetector.getNote(246.94f));
        assertEquals("C#5", PitchDetector.getNote(554.37f));
        assertEquals(440, PitchDetector.getFrequency("A4"), 0.001);
        assertEquals(261.626, PitchDetector.getFrequency("C4"), 0.001);
        assertEquals(246.942, PitchDetector.getFrequency("B3"), 0.001);
        assertEquals(554.365, PitchDetector.getFrequency("C#5"), 0.001);
    }
}
