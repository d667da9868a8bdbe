package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.SettingsView;

/**
 * setVolume and setSound both take an int named sound, so the parameter name does not tell them
 * apart.
 */
public interface UserSettingsPresenter extends BasePresenter<SettingsView> {
    void setVolume(int sound);

    void setEnabled(boolean enabled);

    void setSound(int sound);
}
