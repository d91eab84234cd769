/*
 * Asks RatingsDisplayRules whether the ratings dialog may show, and records the user's answer in
 * RatingsPreferences. Showing the dialog resets the stored sign-in count to zero, so "later" waits
 * for a fresh run of sign-ins. Both "rate" and "never" set never-ask-again, which blocks every
 * later prompt. hideAppRatings dismisses the last dialog built, if there is one.
 */
package com.q2.app.core.utils.ratings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.q2.app.core.R;
import com.q2.app.core.ui.MainActivity;

/** The prompt asking the user to rate the app in the store. */
public class AppRatings {
    private final MainActivity activity;
    private final RatingsPreferences preferences;
    private final RatingsDisplayRules rules;
    private AlertDialog dialog;

    public AppRatings(MainActivity activity, RatingsPreferences preferences, RatingsDisplayRules rules) {
        this.activity = activity;
        this.preferences = preferences;
        this.rules = rules;
    }

    /** Shows the prompt when the rules allow; showing it starts the sign-in count again. */
    public void showAppRatings() {
        // The isShowing check keeps a second call from stacking another dialog on top of the
        // first.
        if (!rules.shouldShowRatingsPrompt() || (dialog != null && dialog.isShowing())) {
            return;
        }
        // The count resets as the dialog shows, before the user answers, so closing the dialog in
        // any way still restarts the count.
        preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(0);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string._t_mob_app_ratings_title)
                .setMessage(R.string._t_mob_app_ratings_message)
                .setPositiveButton(R.string._t_mob_app_ratings_rate, (d, which) -> {
                    preferences.saveNeverAskAgain(true);
                    openStore();
                })
                .setNeutralButton(R.string._t_mob_app_ratings_later, null)
                .setNegativeButton(R.string._t_mob_app_ratings_never, (d, which) -> preferences.saveNeverAskAgain(true))
                .create();
        dialog.show();
    }

    public void hideAppRatings() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void openStore() {
        try {
            // The market: scheme opens the store app; when no app handles it, the store's web page
            // opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
