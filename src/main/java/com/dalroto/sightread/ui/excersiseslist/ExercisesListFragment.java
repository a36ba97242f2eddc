/*
 * Shows a list of exercises that the view model reads from a JSON file chosen by type, and starts
 * the one the user picks. The fragment passes title, type and hand into the view model once, asks
 * it to load, and reacts in its observer. The observer fills the adapter, shows the empty text,
 * or, for the "random" type, picks one entry and starts it at once. Each click either opens a
 * nested menu (for "categories") or starts an exercise and records the following index. On resume,
 * that index drives automatic advance when the "next" preference is true.
 */
package com.dalroto.sightread.ui.excersiseslist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalroto.sightread.MainActivity;
import com.dalroto.sightread.R;
import com.dalroto.sightread.adapters.ExerciseListAdapter;
import com.dalroto.sightread.beans.Exercise;

import java.util.List;
import java.util.Random;

public class ExercisesListFragment extends Fragment implements ExerciseListAdapter.OnClickHandler {

    private ExercisesListViewModel mViewModel;

    private RecyclerView mRecyclerView;
    private ExerciseListAdapter mExerciseListAdapter;
    private Context mContext;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    private SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static final String ARG_HAND = "hand";

    /**
     * Besides file names, "random" and "categories" are values the code compares against and
     * handles specially.
     */
    private String type = "singleNote";
    private String title;

    public ExercisesListFragment() {
    }

    public ExercisesListFragment(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public static ExercisesListFragment newInstance() {
        return new ExercisesListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment with the empty constructor, so the file and title come
        // back from the saved state.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.exercises_menu_fragment, container, false);
        mContext = getActivity();
        // Scoped to this fragment, so the view model and its write-once values outlive view
        // recreation.
        mViewModel = new ViewModelProvider(this).get(ExercisesListViewModel.class);

        mRecyclerView = view.findViewById(R.id.exercises_list);
        emptyText = view.findViewById(R.id.empty_text);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);

        mExerciseListAdapter = new ExerciseListAdapter(mContext, this);
        mRecyclerView.setAdapter(mExerciseListAdapter);

        // Bound to the view lifecycle, so a recreated view observes again and gets the list
        // already held.
        mViewModel.getExercises().observe(getViewLifecycleOwner(), new Observer<List<Exercise>>() {
            @Override
            public void onChanged(List<Exercise> list) {
                if (type.equals("random")) {
                    Random rand = new Random();
                    // nextInt(size) gives 0 to size-1; for a list of 5 this is 0 to 4, always a
                    // valid index.
                    int random = rand.nextInt(list.size());
                    ((MainActivity) getActivity()).popBackStack();              //Return to main menu
                    // onClick also stores random + 1 as the next index.
                    onClick(list.get(random), random);
                } else if (list.size() > 0) { //Check if list has objects in it.
                    mExerciseListAdapter.setExercisesList(list);
                } else {                    //If the file is empty.
                    emptyText.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        // The view model keeps only the first value for title, filename and hand, so repeat calls
        // after recreation change nothing.
        mViewModel.setTitle(title);
        ((MainActivity) getActivity()).setAppBarTitle(mViewModel.getTitle());
        mViewModel.setFilename(type);
        Bundle arg = getArguments();
        if (arg != null && !type.equals("random")) {
            mViewModel.setHand(arg.getString(ARG_HAND));
        }
        // The hand "random" is neither "Left" nor "Right", so loadExercises reads the "exercises"
        // key.
        if (type.equals("random")) {
            mViewModel.setHand("random");
        }
        // Reads only if no list is held yet; the result is posted, so the observer above receives
        // it later.
        mViewModel.loadExercises();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: after position 2 was opened in a 5-item list, next is 3 and index 3 opens;
        // after the last item next is -1 and nothing opens.
        if (prefs.getBoolean("next", false)) {
            if (mViewModel.getNext() != -1) {
                onClick(mViewModel.getExercises().getValue().get(mViewModel.getNext()), mViewModel.getNext());
            }
        }
    }

    //Handle clicks on exercises.
    @Override
    public void onClick(Exercise exercise, int position) {
        // Entries of the "categories" file lead to another list rather than to an exercise.
        if (!mViewModel.getFilename().equals("categories")) {
            ((MainActivity) getActivity()).startExercise(exercise.getFileName(), exercise.getName());
            mViewModel.setNext(position + 1);
            // Clears the flag synchronously so a later resume does not advance again unless it is
            // set once more.
            editor.putBoolean("next", false);
            editor.commit();
        } else {
            ((MainActivity) getActivity()).showMenu(exercise.getFileName(), exercise.getName());
        }
    }
}
