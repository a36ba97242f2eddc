/*
 * Converts between frequencies in hertz and note names with an octave digit, using equal
 * temperament with A4 = 440 Hz. getNote rounds a frequency to the nearest semitone counted from
 * C0. getFrequency parses a name such as "C#4" and works back through the piano key number.
 */
package com.dalroto.sightread.tools;

import android.util.Log;

import java.util.Arrays;

public class PitchDetector {
    public static final float SAMPLE_RATE = 44100;
    public static final int BUFFER = 4096;
    static String[] name = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    static String[] notes = {"A","A#","B","C","C#","D","D#","E","F","F#","G","G#"};
    static double A4=440;
    /**
     * C0 lies 4.75 octaves, or 57 semitones, below A4, at about 16.35 Hz.
     */
    static double C0 = A4 * Math.pow(2,-4.75);
    public static String getNote(float curTone)
    {

        // Gives the rounded number of semitones above C0; for 440 Hz, 12·log2(440/16.35) = 57, so
        // octave 4 and index 9 give "A4".
        double h = Math.round(Math.log10(curTone/C0)*12/Math.log10(2));
        int octave=(int)Math.floor(h/12);
        int n = (int)(h % 12);
        return name[n] + octave;
    }
    public static double getFrequency(String note){
        int octave=0;
        String noteName="";
        // A three-character name such as "C#4" is read as a two-character note plus an octave
        // digit, and a shorter name as a letter plus a digit.
        if(note.length()>2) {
            octave = (Integer.parseInt(note.charAt(2)+""));
            noteName=note.substring(0,2);
        }
        else{
            octave = (Integer.parseInt(note.charAt(1)+""));
            noteName=note.substring(0,1);
        }
        int notesIndex=Arrays.asList(notes).indexOf(noteName);
        Log.e("DEBUG","Note:"+noteName+" Index:"+notesIndex);
        // notes starts at A, so A, A# and B (indices 0 to 2) move up 12 to follow G# within the
        // same octave number.
        if(notesIndex<3){
            notesIndex+=12;
        }
        // piano key number, A4 being key 49
        notesIndex+=(12*(octave-1))+1;
        // For "C4": index 3, key 3+36+1 = 40, and 40-49 = -9 semitones, so 440·2^(-9/12) is about
        // 261.6 Hz.
        int index=notesIndex-49;
        Log.e("DEBUG","Index:"+notesIndex+" Value:"+(index/12));
        double value= Math.pow(2,(index/12.0));
        value*=440;
        return value;
    }
    }
