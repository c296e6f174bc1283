package com.privator.baileys.base;

import android.app.Fragment;

/**
 * Common superclass of the fragments that MainActivity adds through android.app.FragmentTransaction.
 */
public class BaseFragment extends Fragment {
}
