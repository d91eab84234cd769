/*
 * Combines the two stored values into one yes-or-no answer.
 */
package com.q2.app.core.utils.ratings;

/** When the ratings prompt may show: after enough sign-ins, unless the user said never. */
public class RatingsDisplayRules {
    static final int SUCCESSFUL_LOGINS_BEFORE_PROMPT = 5;

    private final RatingsPreferences preferences;

    public RatingsDisplayRules(RatingsPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean shouldShowRatingsPrompt() {
        // With never-ask-again unset, a count of 4 gives false and a count of 5 or more gives
        // true. With never-ask-again set, the answer is false at any count.
        return !preferences.isNeverAskAgain()
                && preferences.getNumberSuccessfulLoginsSinceLastRatingsPrompt() >= SUCCESSFUL_LOGINS_BEFORE_PROMPT;
    }
}
