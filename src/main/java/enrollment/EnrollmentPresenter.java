/*
 * Actions from the enrollment prompt: load SAC state, decline, enroll with three alert choices, or
 * unenroll.
 */
package enrollment;

/**
 * What the push enrollment prompt asks of its presenter.
 */
public interface EnrollmentPresenter {
    void loadSacState();

    void onDenyClicked();

    void enroll(boolean acctAlertsEnabled, boolean secAlertsEnabled, boolean sacEnabled);

    void unenroll();
}
