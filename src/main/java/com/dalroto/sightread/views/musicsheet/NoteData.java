/*
 * Describes one note for drawing on a staff: its staff value, duration and accidental type, plus a
 * layout position and size that are set later. getImage picks the drawable from the duration and
 * the stem direction, which turns down at value 7 and above. setHeight derives the width that
 * getEnd adds to positionX.
 */
package com.dalroto.sightread.views.musicsheet;

import com.dalroto.sightread.R;

public class NoteData {

    public enum NoteDuration{
        SIXTEENTH,
        EIGHTH,
        FOURTH,
        HALF,
        WHOLE
    }
    public enum NoteType{
        NORMAL,
        FLAT,
        SHARP
    }

    private int noteValue;
    private NoteDuration noteDuration;

    private float positionX, positionY;
    private float height;

    private NoteType noteType;

    public boolean greaterThanHigherB(){
        // Values 7 and above pick the stem-down drawables, e.g. 7 is down and 6 is up.
        return noteValue >= 7;
    }

    public int needsLine(){
        // Maps 0 to 1, 1 and 13 to 0, 14 to -1, and every other value to -2.
        switch(noteValue){
            case 0:
                return 1;
            case 1:
            case 13:
                return 0;
            case 14:
                return -1;
        }

        return -2;
    }

    public void setNoteType(NoteType noteType) {
        this.noteType = noteType;
    }

    public NoteType getNoteType() {
        return noteType;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Zero until setHeight runs, so before then getEnd returns positionX alone.
     */
    private float width;

    public float getEnd() {
        return positionX + width;
    }

    public int getNeedsLine() {
        return needsLine();
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setHeight(float measure) {
        this.height = measure;
        // Width is 45% of the height, e.g. a measure of 40 gives a width of 18.
        this.width = measure * .45f;
    }

    public int getImage(){
        // Switching on a null duration throws NullPointerException, so a duration must be set
        // first.
        switch(noteDuration){
            case WHOLE:
                return R.drawable.ic_wholenote;
            // Every duration but WHOLE has an up and a down drawable.
            case HALF:
                if(greaterThanHigherB())
                    return R.drawable.ic_halfnote_down;
                return R.drawable.ic_halfnote_up;
            case FOURTH:
                if(greaterThanHigherB())
                    return R.drawable.ic_quarternote_down;
                return R.drawable.ic_quarternote_up;
            case EIGHTH:
                if(greaterThanHigherB())
                    return R.drawable.ic_8thnote_down;
                return R.drawable.ic_8thnote_up;
            case SIXTEENTH:
                if(greaterThanHigherB())
                    return R.drawable.ic_16thnote_down;
                return R.drawable.ic_16thnote_up;

        }

        if(noteDuration == NoteDuration.FOURTH){
            if(greaterThanHigherB())
                return R.drawable.ic_quarternote_down;
            return R.drawable.ic_quarternote_up;
        }

        return 0;
    }

    /**
     * Leaves noteType null; setNoteType can fill it in later.
     */
    public NoteData(int noteValue, NoteDuration noteDuration){
        this.noteValue = noteValue;
        this.noteDuration = noteDuration;
    }
    public NoteData(int noteValue, NoteDuration noteDuration, NoteType noteType){
        this.noteValue = noteValue;
        this.noteDuration = noteDuration;
        this.noteType = noteType;
    }

    public int getNoteValue() {
        return noteValue;
    }

    public NoteDuration getNoteDuration() {
        return noteDuration;
    }

    public void setNoteDuration(NoteDuration noteDuration) {
        this.noteDuration = noteDuration;
    }
}
