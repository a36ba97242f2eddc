/*
 * Turns a key name into its key signature: the accidental symbol, the staff positions where
 * accidentals are drawn and an index. Upper-case names are major keys and lower-case names their
 * relative minors, so each pair such as "F" and "d" gets identical data. Flats are added in the
 * order 7, 10, 6, 9, 5, 8, 4 and sharps in the order 11, 8, 12, 9, 6, 10, 7, each key taking the
 * first n entries. getWidth sizes the whole signature from the position count.
 */
package com.dalroto.sightread.views.musicsheet;

import java.util.ArrayList;
import java.util.List;

public class KeyData {

    public enum Symbol {
        FLAT,
        SHARP
    }

    /**
     * Staff positions in drawing order; empty for C and a, and for any unrecognised key.
     */
    private List<Integer> positions;

    /**
     * Takes each value from 0 to 11; enharmonic pairs share one, with Db and C# at 5, Gb and F# at
     * 6, and Cb and B at 11.
     */
    private int index = 0;
    private String key;

    private Symbol symbol;

    // Builds the key signature: accidental type, its staff positions and the key index
    public KeyData(String key) {
        this.key = key;
        positions = new ArrayList<>();

        // The match is exact and case-sensitive; an unlisted name leaves positions empty, index 0
        // and symbol null.
        switch (key) {
            case "C":
            case "a":
                // No accidentals here, but FLAT is still set so getSymbol does not return null for
                // C or a.
                symbol = Symbol.FLAT;
                index = 0;
                break;
            case "F":
            case "d":
                positions.add(7);
                symbol = Symbol.FLAT;
                index = 1;
                break;
            case "Bb":
            case "g":
                positions.add(7);
                positions.add(10);
                symbol = Symbol.FLAT;
                index = 2;
                break;
            case "Eb":
            case "c":
                index = 3;
                positions.add(7);
                positions.add(10);
                positions.add(6);
                symbol = Symbol.FLAT;
                break;
            case "Ab":
            case "f":
                positions.add(7);
                positions.add(10);
                positions.add(6);
                positions.add(9);
                symbol = Symbol.FLAT;
                index = 4;
                break;
            case "Db":
            case "bb":
                positions.add(7);
                positions.add(10);
                positions.add(6);
                positions.add(9);
                positions.add(5);
                symbol = Symbol.FLAT;
                index = 5;
                break;
            case "Gb":
            case "eb":
                positions.add(7);
                positions.add(10);
                positions.add(6);
                positions.add(9);
                positions.add(5);
                positions.add(8);
                symbol = Symbol.FLAT;
                index = 6;
                break;
            case "Cb":
            case "ab":
                positions.add(7);
                positions.add(10);
                positions.add(6);
                positions.add(9);
                positions.add(5);
                positions.add(8);
                positions.add(4);
                symbol = Symbol.FLAT;
                // Cb reuses the index of its enharmonic B (11).
                index = 11;
                break;
            case "A":
            case "f#":
                // The sharp keys are listed starting from A, but each still takes the first n
                // entries of the sharp order, e.g. A takes three.
                index = 9;
                positions.add(11);
                positions.add(8);
                positions.add(12);
                symbol = Symbol.SHARP;
                break;
            case "E":
            case "c#":
                index = 10;
                positions.add(11);
                positions.add(8);
                positions.add(12);
                positions.add(9);
                symbol = Symbol.SHARP;
                break;
            case "B":
            case "g#":
                index = 11;
                positions.add(11);
                positions.add(8);
                positions.add(12);
                positions.add(9);
                positions.add(6);
                symbol = Symbol.SHARP;
                break;
            case "G":
            case "e":
                index = 7;
                positions.add(11);
                symbol = Symbol.SHARP;
                break;
            case "D":
            case "b":
                index = 8;
                positions.add(11);
                positions.add(8);
                symbol = Symbol.SHARP;
                break;
            case "C#":
            case "a#":
                index = 5;
                positions.add(11);
                positions.add(8);
                positions.add(12);
                positions.add(9);
                positions.add(6);
                positions.add(10);
                positions.add(7);
                symbol = Symbol.SHARP;
                break;
            case "F#":
            case "d#":
                index = 6;
                positions.add(11);
                positions.add(8);
                positions.add(12);
                positions.add(9);
                positions.add(6);
                positions.add(10);
                symbol = Symbol.SHARP;
                break;
        }
    }

    /**
     * Width is the count times the measure for the symbol, e.g. "Eb" with flatMeasure 12 gives 3 ×
     * 12 = 36; a null symbol falls through to sharpMeasure with an empty list, giving 0.
     */
    public float getWidth(float sharpMeasure, float flatMeasure){
        if(symbol == Symbol.FLAT){
            return positions.size() * flatMeasure;
        } else {
            return positions.size() * sharpMeasure;
        }
    };

    public int getIndex() {
        return index;
    }

    public List<Integer> getPositions() {
        // Returns the internal list itself, so a caller that edits it changes this signature.
        return positions;
    }

    public Symbol getSymbol() {
        // Null only for an unrecognised key name.
        return symbol;
    }
}
