/*
 * Lookup tables for notes on the treble and bass staffs. notes maps a pitch-class index from 0 to
 * 11 to its name, spelled with sharps. Each of the twelve rows in trebleListNotes and
 * bassListNotes holds fifteen pitch-class indices. Column i of a row pairs with entry i of the
 * matching octaves array, which is also fifteen long.
 */
package com.dalroto.sightread.tools;

public class NotesList {

    /**
     * Same order as PitchDetector.name, with C at index 0.
     */
    public static final String notes[]=new String[]{"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
    /**
     * Row 0 read with trebleListOctaves gives B3, C4, D4, E4 and so on up to B5, one note per
     * column.
     */
    public static final int trebleListNotes[][]=new int[][]{
            {11,0, 2, 4, 5, 7, 9, 11, 0, 2, 4, 5, 7, 9, 11},
            {10,0, 2, 4, 5, 7, 9, 10, 0, 2, 4, 5, 7, 9, 10},
            {10,0, 2, 3, 5, 7, 9, 10, 0, 2, 3, 5, 7, 9, 10},
            {10,0, 2, 3, 5, 7, 8, 10, 0, 2, 3, 5, 7, 8, 10},
            {10,0, 1, 3, 5, 7, 8, 10, 0, 1, 3, 5, 7, 8, 10},
            {0,1, 3, 5, 6, 8, 10, 0, 1, 3, 5, 6, 8, 10, 0},
            {11,1, 3, 5, 6, 8, 10, 11, 1, 3, 5, 6, 8, 10, 11},
            {11,0, 2, 4, 6, 7, 9, 11, 0, 2, 4, 6, 7, 9, 11},
            {11,1, 2, 4, 6, 7, 9, 11, 1, 2, 4, 6, 7, 9, 11},
            {11,1, 2, 4, 6, 8, 9, 11, 1, 2, 4, 6, 8, 9, 11},
            {11,1, 3, 4, 6, 8, 9, 11, 1, 3, 4, 6, 8, 9, 11},
            {11,1, 3, 4, 6, 8, 10, 11, 1, 3, 4, 6, 8, 10, 11},
    };
    public static final String trebleListOctaves[] = new String[]{"3","4","4","4","4","4","4","4","5","5","5","5","5","5","5"};
    /**
     * Row 0 read with bassListOctaves gives D2, E2, F2 and so on up to C4 and D4.
     */
    public static final int bassListNotes[][]=new int[][]{
            {2,4, 5, 7, 9, 11, 0, 2, 4, 5, 7, 9, 11, 0, 2},
            {2,4, 5, 7, 9, 10, 0, 2, 4, 5, 7, 9, 10, 0, 2},
            {2,3, 5, 7, 9, 10, 0, 2, 3, 5, 7, 9, 10, 0, 2},
            {2,3, 5, 7, 8, 10, 0, 2, 3, 5, 7, 8, 10, 0, 2},
            {1,3, 5, 7, 8, 10, 0, 1, 3, 5, 7, 8, 10, 0, 1},
            {3,5, 6, 8, 10, 0, 1, 3, 5, 6, 8, 10, 0, 1, 3},
            {3,5, 6, 8, 10, 11, 1, 3, 5, 6, 8, 10, 11, 1, 3},
            {2,4, 6, 7, 9, 11, 0, 2, 4, 6, 7, 9, 11, 0, 2},
            {2,4, 6, 7, 9, 11, 1, 2, 4, 6, 7, 9, 11, 1, 2},
            {2,4, 6, 8, 9, 11, 1, 2, 4, 6, 8, 9, 11, 1, 2},
            {3,4, 6, 8, 9, 11, 1, 3, 4, 6, 8, 9, 11, 1, 3},
            {3,4, 6, 8, 10, 11, 1, 3, 4, 6, 8, 10, 11, 1, 3},
    };
    public static final String bassListOctaves[] = new String[]{"2","2","2","2","2","2","3","3","3","3","3","3","3","4","4"};
}
