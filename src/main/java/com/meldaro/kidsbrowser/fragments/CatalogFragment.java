/*
 * Declares an empty support Fragment with no view or behavior of its own.
 */
package com.meldaro.kidsbrowser.fragments;

import android.support.v4.app.Fragment;

public class CatalogFragment extends Fragment {
}
