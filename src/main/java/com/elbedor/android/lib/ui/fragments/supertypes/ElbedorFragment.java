package com.elbedor.android.lib.ui.fragments.supertypes;

/**
 * Base class of the app's newer fragments.
 */
public class ElbedorFragment extends UlmFragment {
}
