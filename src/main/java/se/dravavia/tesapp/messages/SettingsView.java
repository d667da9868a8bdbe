package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.AlarmSound;

/**
 * setSoundEnabled pairs the volume with the enabled flag. showSettingsDetails takes four Strings
 * in title, name, email, phone order.
 */
public interface SettingsView extends BaseView {
    void setSoundEnabled(int volume, boolean enabled);

    void showSettingsMessage(String message);

    void showSettingsDetails(String title,
                             String name, String email, String phone);

    void showAlarmSounds(List<AlarmSound> sounds, boolean active);

    void showSettingsEmpty();

    void showSettingsError();
}
