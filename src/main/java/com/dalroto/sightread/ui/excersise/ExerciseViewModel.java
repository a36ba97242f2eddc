/*
 * Keeps an exercise's state across fragment recreation: the loaded sheet, the chosen part, the
 * queue of parts still to play, the note and line positions, and the pause flag. getMusic must run
 * before loadExercise, which reads the sheet from the stored filename once and creates the part,
 * pause, note and line holders, so those getters work only after it. initParts fills the queue
 * once with every part index and draws the first; nextPart then takes the first or a random
 * remaining index, and sets -1 when none remain.
 */
package com.dalroto.sightread.ui.excersise;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalroto.sightread.beans.MusicSheet;
import com.dalroto.sightread.tools.JSONTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExerciseViewModel extends AndroidViewModel {
    private MutableLiveData<MusicSheet> music;
    private MutableLiveData<Integer> currentLine;
    private MutableLiveData<Boolean> paused;
    private MutableLiveData<Integer> part;
    private MutableLiveData<Integer> currentNote;
    private MutableLiveData<List<Integer>> parts;

    private MutableLiveData<String> filename;
    private MutableLiveData<String> title;
    private Context mContext;

    public ExerciseViewModel(Application application) {
        super(application);
        mContext = application;
    }

    public LiveData<MusicSheet> getMusic()
    {
        if(music == null)
            music = new MutableLiveData<MusicSheet>();
        return music;
    }
    public void setFilename(String filename)
    {
        // Only the first filename is kept; later calls, such as from a recreated fragment, are
        // ignored.
        if(this.filename == null){
            this.filename = new MutableLiveData<String>();
            this.filename.setValue(filename);
        }
    }

    public void setTitle(String title)
    {
        if(this.title == null) {
            this.title = new MutableLiveData<String>();
            this.title.setValue(title);
        }
    }

    public String getTitle()
    {
        // Returns "" until setTitle has been called.
        if(title != null)
            return title.getValue();
        else return "";

    }

    public String getFilename()
    {
        if(filename != null)
            return filename.getValue();
        else return "";
    }

    public void setPaused(boolean isPaused)
    {
        paused.setValue(isPaused);
    }

    public boolean getPaused()
    {
        return paused.getValue();
    }

    public void setCurrentNote(int currentNote)
    {
        this.currentNote.setValue(currentNote);
    }

    public int getCurrentNote()
    {
        return this.currentNote.getValue();
    }

    public void setCurrentLine(int currentLine)
    {
        this.currentLine.setValue(currentLine);
    }

    public int getCurrentLine()
    {
        return this.currentLine.getValue();
    }

    public int getPart(){
        return part.getValue();
    }

    public void nextPart()
    {
        // Each drawn index is removed, so each part is played once. With three parts in order, the
        // values go 0, 1, 2, then -1.
        if(parts.getValue().size() > 0)
        {
            if(isRandom())
            {
                Random rand = new Random();
                int partIndex = rand.nextInt(parts.getValue().size());
                part.setValue(parts.getValue().get(partIndex));
                parts.getValue().remove(partIndex);
            } else {
                part.setValue(parts.getValue().get(0));
                parts.getValue().remove(0);
            }
        }else{
            part.setValue(-1);
        }
    }

    public void initParts(int size)
    {
        if(parts == null) {
            parts = new MutableLiveData<List<Integer>>();
            List<Integer> partsList = new ArrayList<Integer>();
            for (int x = 0; x < size; x++) {
                partsList.add(x);
            }
            parts.setValue(partsList);
            nextPart();
        }
    }

    public boolean isRandom()
    {
        // The randomize flag comes from the treble sheet when there is one, else from the bass
        // sheet.
        if(music.getValue().getTrebleSheet() != null) {
            return music.getValue().getTrebleSheet().isRandomize();
        }else {
            return music.getValue().getBassSheet().isRandomize();
        }
    }

    public void setMarkPosition(int value)
    {

    }

    public void loadExercise()
    {
        if(music.getValue() == null) {
            // postValue delivers the sheet to observers later on the main thread, so the fragment
            // builds the staff after this method returns.
            music.postValue(JSONTools.readMusicSheet(mContext, this.filename.getValue()));

            part = new MutableLiveData<Integer>();
            // This 0 is replaced when initParts draws the first part.
            part.setValue(0);

            paused = new MutableLiveData<Boolean>();
            paused.setValue(false);
            currentNote = new MutableLiveData<Integer>();
            currentLine = new MutableLiveData<Integer>();
            currentLine.setValue(0);
            currentNote.setValue(0);



        }
    }
}
