/*
 * Holds the state of one exercise list so it survives fragment view recreation: file name, title,
 * hand, the loaded list and the next index to open, each in LiveData. The file name, title and
 * hand setters are write-once: the first call creates the holder and stores the value, later calls
 * are ignored. loadExercises picks a JSON key from the file name and hand and posts the parsed
 * list. getExercises must run before loadExercises or setNext, since it creates the list holder
 * they use.
 */
package com.dalroto.sightread.ui.excersiseslist;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalroto.sightread.beans.Exercise;
import com.dalroto.sightread.tools.JSONTools;

import java.util.List;

public class ExercisesListViewModel extends AndroidViewModel {

    /**
     * Created lazily by getExercises; its value stays null until loadExercises posts a result.
     */
    private MutableLiveData<List<Exercise>> exercises;
    private MutableLiveData<String> filename;
    private MutableLiveData<String> title;
    private MutableLiveData<String> hand;
    private MutableLiveData<Integer> next;
    private Context mContext;

    public ExercisesListViewModel(Application application) {
        super(application);
        mContext = application;
    }

    public LiveData<List<Exercise>> getExercises() {
        if(exercises == null){
            exercises = new MutableLiveData<>();
        }
        return exercises;
    }

    public void setFilename(String filename) {
        if(this.filename == null) {
            this.filename = new MutableLiveData<>();
            this.filename.setValue(filename);
        }
    }

    public String getFilename() {
        if(filename != null)
            return filename.getValue();
        return "";
    }

    public void setTitle(String title) {
        if(this.title == null) {
            this.title = new MutableLiveData<>();
            this.title.setValue(title);
        }
    }

    public void setHand(String hand) {
        if(this.hand == null) {
            this.hand = new MutableLiveData<>();
            this.hand.setValue(hand);
        }
    }

    public String getTitle() {
        if(title != null)
            return title.getValue();
        return "";
    }

    /**
     * Values at or beyond the list size become -1; with 4 exercises, 3 is kept and 4 becomes -1.
     * The list must already be loaded.
     */
    public void setNext(int next) {
        if(this.next == null)
            this.next = new MutableLiveData<>();

        if(next >= exercises.getValue().size())
            this.next.setValue(-1);
        else
            this.next.setValue(next);
    }

    /**
     * Returns -1 until setNext has run.
     */
    public int getNext() {
        if(next != null)
            return next.getValue();
        return -1;
    }

    /**
     * Skips reading when a list is already held, so recreation does not reread the file. filename
     * must be set, and hand too for any file other than "categories".
     */
    public void loadExercises() {
        if(exercises.getValue() == null) {
            if(filename.getValue().equals("categories")) {
                exercises.postValue(JSONTools.readFileWithExercises(mContext, filename.getValue(), "exercises"));
            } else {
                if(hand.getValue().equals("Left")) {
                    exercises.postValue(JSONTools.readFileWithExercises(mContext, filename.getValue(), "leftHand"));
                } else if (hand.getValue().equals("Right")) {
                    exercises.postValue(JSONTools.readFileWithExercises(mContext, filename.getValue(), "rightHand"));
                } else {
                    // Any other hand value, such as "random", falls back to the "exercises" key.
                    exercises.postValue(JSONTools.readFileWithExercises(mContext, filename.getValue(), "exercises"));
                }
            }
        }

    }
}
