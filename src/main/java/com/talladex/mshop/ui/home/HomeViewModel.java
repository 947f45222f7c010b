package com.talladex.mshop.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * An empty ViewModel with no state or methods of its own.
 */
public class HomeViewModel extends ViewModel {
}
