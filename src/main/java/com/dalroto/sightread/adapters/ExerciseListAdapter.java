/*
 * Binds a replaceable list of Exercise beans to RecyclerView rows, showing each exercise's name
 * and description and passing taps on a row's play button to a handler supplied by the caller. The
 * caller builds the adapter with that handler and then pushes data through setExercisesList, which
 * copies it into the adapter's own list and redraws every row. onCreateViewHolder inflates a row
 * and onBindViewHolder fills it by position from that list.
 */
package com.dalroto.sightread.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalroto.sightread.R;
import com.dalroto.sightread.beans.Exercise;

import java.util.ArrayList;
import java.util.List;

public class ExerciseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ExerciseListAdapter.OnClickHandler mClickHandler;

    /**
     * Receives the tapped exercise together with its adapter position, which arrives as ID.
     */
    public interface OnClickHandler {
        void onClick(Exercise exercise, int ID);
    }

    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 until setExercisesList is called.
     */
    private List<Exercise> exercisesList = new ArrayList<>();

    public ExerciseListAdapter(Context context, ExerciseListAdapter.OnClickHandler mClickHandler) {
        mContext = context;
        this.mClickHandler = mClickHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exescise_item,parent,false);
        return new ExerciseListAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        ExerciseListAdapterViewHolder exerciseHolder = (ExerciseListAdapterViewHolder)holder;
        String name = exercisesList.get(position).getName();
        String description = exercisesList.get(position).getDescription();
        exerciseHolder.nameTV.setText(name);
        exerciseHolder.descriptionTV.setText(description);

        // The listener captures the position given at bind time, and each rebind of the row
        // replaces it.
        exerciseHolder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickHandler.onClick(exercisesList.get(position),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return exercisesList.size();
    }

    public class ExerciseListAdapterViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView nameTV;
        public final TextView descriptionTV;
        public final Button playBtn;

        public ExerciseListAdapterViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.exercise_name);
            descriptionTV = itemView.findViewById(R.id.exercise_description);
            playBtn = itemView.findViewById(R.id.exercise_play_btn);
        }
    }

    public void setExercisesList(List<Exercise> list)
    {
        // The adapter copies the elements instead of keeping the caller's list, so later edits to
        // that list reach the screen only through another call; a null list throws from addAll.
        exercisesList.clear();
        exercisesList.addAll(list);
        this.notifyDataSetChanged();
    }
}
