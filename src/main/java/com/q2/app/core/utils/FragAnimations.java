/*
 * Sets a transaction's enter and exit animations from the platform's built-in slide and fade
 * resources, chosen by an integer type.
 */
package com.q2.app.core.utils;

import androidx.fragment.app.FragmentTransaction;

/** Enter and exit animations for fragment transactions, by type. */
public class FragAnimations {

    /**
     * Types: 1 slides in from the left; 2 opens an overlay (slides in, the rest fades out);
     * 3 closes one (fades in, slides out to the right); any other type fades.
     */
    public static void setTransactionAnimation(FragmentTransaction ft, int type) {
        // The two-argument form leaves the pop animations unset, so popping the back stack plays
        // none. Example: type 2 brings the new fragment in from the left while the old one fades,
        // and type 7 falls to the plain fade.
        switch (type) {
            case 1:
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 2:
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out);
                break;
            case 3:
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.slide_out_right);
                break;
            default:
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }
}
