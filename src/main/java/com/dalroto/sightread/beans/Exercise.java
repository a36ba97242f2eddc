package com.dalroto.sightread.beans;

/**
 * One entry of an exercises list, built by Gson in JSONTools.readFileWithExercises. fileName names
 * the asset to open next: a category file, or a sheet read by JSONTools.readMusicSheet.
 */
public class Exercise {
    private String name;
    private String description;
    private String fileName;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }
}
