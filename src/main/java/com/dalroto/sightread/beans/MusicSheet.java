/*
 * Mutable bean that holds a piece's time signature and its treble and bass staff contents. Gson
 * fills it in JSONTools.readMusicSheet by matching these field names to JSON keys.
 */
package com.dalroto.sightread.beans;

public class MusicSheet {

    private TimeSignature timeSignature;
    private Sheet trebleSheet;
    private Sheet bassSheet;

    public TimeSignature getTimeSignature() {
        return timeSignature;
    }

    public void setTimeSignature(TimeSignature timeSignature) {
        this.timeSignature = timeSignature;
    }

    public Sheet getTrebleSheet() {
        return trebleSheet;
    }

    public void setTrebleSheet(Sheet trebleSheet) {
        this.trebleSheet = trebleSheet;
    }

    public Sheet getBassSheet() {
        return bassSheet;
    }

    public void setBassSheet(Sheet bassSheet) {
        this.bassSheet = bassSheet;
    }
}
