/*
 * Presenter for SettingsView; rows are addressed by an int titleRes, the same key
 * SettingsView.setRowChecked takes.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.SettingsView;

public interface UserSettingsPresenter extends BasePresenter<SettingsView> {
    void toggleSetting(int titleRes);

    void setEnabled(boolean enabled);

    void openRow(int titleRes);
}
