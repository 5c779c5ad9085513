package com.weldavel.my_passengers_bus.base;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the fragments that MainActivity swaps with the platform FragmentManager. Each subclass
 * sets rootView to the view it inflates.
 */
public class ParentFragment extends Fragment {

    protected View rootView;
}
