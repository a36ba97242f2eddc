package com.dalroto.sightread.beans;

/**
 * One part of a sheet, filled by Gson: the key name read by KeyData, and the notes as a comma
 * separated list of "position:duration" entries, each optionally marked s (sharp) or f (flat).
 */
public class Part {
    private String key;
    private String notes;

    public String getKey() {
        return key;
    }

    public String getNotes() {
        return notes;
    }
}
