/*
 * Holds a time signature as two numbers, for example 3 beats per bar with beat unit 4; both stay 0
 * when absent from the JSON.
 */
package com.dalroto.sightread.beans;

public class TimeSignature {
    private int beatsPerBar;
    private int beatUnit;

    public int getBeatsPerBar() {
        return beatsPerBar;
    }

    public void setBeatsPerBar(int beatsPerBar) {
        this.beatsPerBar = beatsPerBar;
    }

    public int getBeatUnit() {
        return beatUnit;
    }

    public void setBeatUnit(int beatUnit) {
        this.beatUnit = beatUnit;
    }
}
