package com.dalroto.sightread.beans;

import java.util.List;

/**
 * The parts of one clef, filled by Gson as part of MusicSheet. With randomize set, the parts are
 * played in random order.
 */
public class Sheet {
    private boolean randomize;
    private List<Part> parts;

    public boolean isRandomize() {
        return randomize;
    }

    public List<Part> getParts() {
        return parts;
    }
}
