/*
 * Holds no state; MenuFragment only obtains an instance of it.
 */
package com.dalroto.sightread.ui.menu;

import androidx.lifecycle.ViewModel;

public class MenuViewModel extends ViewModel {

    public MenuViewModel() {
    }
}
