/*
 * Calls the presenter makes back on the prompt; finishWithResult returns status, token, nickname
 * and any error.
 */
package enrollment;

/**
 * The push enrollment prompt as its presenter drives it.
 */
public interface EnrollmentView {
    void close();

    void setSacChecked(boolean sac);

    void showDeclineAlert();

    void finishWithResult(int status, String fcmToken, String deviceNickname, String errorMessage);
}
