package com.dalroto.sightread.ui.notedetector;

import androidx.lifecycle.ViewModel;

/**
 * Empty view model. NoteDetector obtains it but keeps its state in its own fields.
 */
public class NoteDetectorViewModel extends ViewModel {

}
