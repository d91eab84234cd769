/*
 * Calls the push settings screen makes when it reloads or push is toggled.
 */
package contract;

/**
 * What the push settings screen asks of its presenter.
 */
public interface PushSettingsPresenter {
    void refresh();

    void onPushDisabled();

    void onPushEnabled();
}
