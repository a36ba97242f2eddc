/*
 * Drives the exercises menu through real views: the categories list, the Right Hand and Left Hand
 * tabs a category opens, a tab with no exercises, and how back and up unwind the menus to the main
 * screen. Each test starts the app with AppTest.start and clicks its way down. It then checks
 * action bar titles, row names and toolbar items. Saved state is covered by restarting the
 * activity from its bundle, which must bring back the same category and lists.
 */
package com.dalroto.sightread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExercisesMenuTest extends AppTest {

    /**
     * Reads each row's name by adapter position. findViewHolderForAdapterPosition returns null for
     * a row that is not laid out, so this works only while every row fits on screen.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.exercise_name)).getText().toString());
        return names;
    }

    @Test
    public void exercisesButtonListsTheCategories() {
        start();
        click(R.id.exercises_btn);
        // Once the menu leaves the main screen, the title becomes Categories and the settings item
        // is hidden.
        assertEquals(Arrays.asList("Beginner", "Scales", "Random"), names(view(R.id.exercises_list)));
        assertEquals("Categories", activity.getSupportActionBar().getTitle().toString());
        assertFalse(this.<Toolbar>view(R.id.main_page_toolbar).getMenu().findItem(R.id.menu_settings).isVisible());
    }

    @Test
    public void categoryOpensRightAndLeftHandTabs() {
        start();
        click(R.id.exercises_btn);
        open(view(R.id.exercises_list), 0);
        TabLayout tabs = view(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Right Hand", tabs.getTabAt(0).getText().toString());
        assertEquals("Left Hand", tabs.getTabAt(1).getText().toString());
        // Category 0, Beginner, has two right hand exercises and one left hand exercise.
        assertEquals(Arrays.asList("Around Middle C", "G Major"), names(list("Right")));
        assertEquals(Arrays.asList("Bass Clef Steps"), names(list("Left")));
        // Selecting the second tab must move the pager to page 1. The restart after it checks that
        // the category title and its lists come back from saved state, without any menu clicks.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, this.<ViewPager>view(R.id.pager).getCurrentItem());
        restartFromSavedState();
        assertEquals("Beginner", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Around Middle C", "G Major"), names(list("Right")));
    }

    @Test
    public void anEmptyListShowsTheEmptyText() {
        start();
        click(R.id.exercises_btn);
        open(view(R.id.exercises_list), 1);
        // Category 1 has no left hand exercise. Its left page shows the empty text and hides the
        // list, while the right page keeps its list and hides the text.
        View page = (View) list("Left").getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, list("Left").getVisibility());
        assertEquals(View.GONE, ((View) list("Right").getParent()).findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void backAndUpRestoreTheMenuAtTheRoot() {
        openExercise(0, "Right", 0);
        // Back from the exercise returns to the Beginner tabs. Two presses of up then pop the tabs
        // and the categories list, which must leave an empty back stack and restore the main
        // menu's items, title and buttons.
        activity.onBackPressed();
        idle();
        assertEquals("Beginner", activity.getSupportActionBar().getTitle().toString());
        Toolbar toolbar = view(R.id.main_page_toolbar);
        menu(android.R.id.home); // the toolbar's up arrow
        menu(android.R.id.home);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_settings).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_info).isVisible());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.note_detector_btn).getVisibility());
    }
}
