/*
 * Callback through which a fragment passes its activity a Uri.
 */
package com.q2.app.core.ui;

import android.net.Uri;

/** Lets a fragment report an interaction to its activity. */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
