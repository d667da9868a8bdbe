/*
 * Gathers device, connection, session and alarm state into one outgoing payload that is serialized
 * as XML under the root MmpRegToken. Every value is read once in the constructor from the TESApp
 * component (settings, login state, feature manager) and from the Android connectivity and
 * telephony services, so an instance is a snapshot of the moment it was built. @Default has Simple
 * XML map the fields without their own annotations, and token is marked not required so a null
 * token is accepted.
 */
package se.dravavia.tesapp.connection;

import android.content.Context;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import se.dravavia.android.network.outgoing.payload.Post;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.DeviceInfo;
import se.dravavia.tesapp.util.NetworkServices;

@Default
@Root(name = "MmpRegToken")
public final class MmpRegistrationPost extends Post {

    public final String clientType;

    @Element(required = false)
    public final String token;

    public final String primaryAddress;
    public final int primaryPort;
    public final String primaryTransport;
    public final String secondaryAddress;
    public final int secondaryPort;
    public final String secondaryTransport;
    public final String networkType;
    public final String phoneNumber;
    public final String userName;
    public final boolean loggedIn;
    public final String appNameAndVersion;
    public final String deviceIdentifier;
    public final String deviceVersion;
    public final int deviceType;
    public final String deviceModel;
    public final String deviceSerial;
    public final String simSerialNumber;
    public final String simOperatorName;
    public final List<String> capabilities;
    public final List<Alarm> alarms;
    public final SessionEvent messageType;
    public final SimpleDateFormat dateFormat;
    public long startTime;
    public final String[] extraArgs;

    public MmpRegistrationPost(Context context, SessionEvent messageType,
                               List<Alarm> alarms, String... extraArgs) {
        super();

        this.clientType = "ANDROID-DM80App";

        ApplicationSettings appSettings = TESApp.getComponent().getApplicationSettings();
        SessionUserPrefs sessionUserPrefs = TESApp.getComponent().getLoginState();
        FeatureManager featureManager = TESApp.getComponent().getDomainService();
        NetworkServices networkServices = new NetworkServices(context);

        this.token = sessionUserPrefs.getToken();
        this.primaryAddress = appSettings.getPrimaryAddress();
        this.primaryPort = appSettings.getPrimaryPort();
        // Transports are sent as enum constant names; ApplicationSettings returns
        // Transport.DEFAULT when none is stored, so these calls never see null.
        this.primaryTransport = appSettings.getPrimaryTransport().name();
        this.secondaryAddress = appSettings.getSecondaryAddress();
        this.secondaryPort = appSettings.getSecondaryPort();
        this.secondaryTransport = appSettings.getSecondaryTransport().name();

        final NetworkInfo activeNetworkInfo = networkServices.connectivityManager.getActiveNetworkInfo();

        // Empty when there is no active network or it is neither connected nor connecting;
        // otherwise the platform's type name for that network.
        this.networkType = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() ?
                activeNetworkInfo.getTypeName() : "";
        this.phoneNumber = appSettings.getPhoneNumber();
        this.userName = sessionUserPrefs.getUserName();
        this.loggedIn = sessionUserPrefs.isLoggedIn();
        this.appNameAndVersion = "1.0.0";
        // These five fields hold, in order, the manufacturer, model, SDK level, OS release string
        // and Android ID as returned by DeviceInfo, under the field names shown.
        this.deviceIdentifier = DeviceInfo.getManufacturer();
        this.deviceVersion = DeviceInfo.getModel();
        this.deviceType = DeviceInfo.getSdkVersion();
        this.deviceModel = DeviceInfo.getOsRelease();
        this.deviceSerial = DeviceInfo.getAndroidId(context);
        //The SIM serial number may only be read with the phone state permission
        this.simSerialNumber = ActivityCompat.checkSelfPermission(networkServices.appContext,
                "android.permission.READ_PHONE_STATE") == 0 ?
                networkServices.telephonyManager.getSimSerialNumber() : null;
        this.simOperatorName = networkServices.telephonyManager.getSimOperatorName();
        this.capabilities = featureManager.getFeatureNames();
        this.alarms = alarms;
        this.messageType = messageType;
        this.dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        this.startTime = DeviceInfo.getAvailableMemory(context);
        this.extraArgs = extraArgs;
    }

    /**
     * Returns "" for a null date; otherwise 14 digits with no separators: a four-digit year, then
     * a two-digit month, day, 24-hour hour, minute and second, with Locale.US keeping the digits
     * ASCII.
     */
    public String formatDate(Date date) {
        if (date != null) {
            return dateFormat.format(date);
        }
        return "";
    }

    /**
     * Lists only a subset of fields; this is what the debug log line in MmpMessageSender prints.
     */
    @Override
    public String toString() {
        return "MmpRegistrationPost{" +
                "Token='" + token + '\'' +
                ", PrimaryAddress='" + primaryAddress + '\'' +
                ", PhoneNumber='" + phoneNumber + '\'' +
                ", UserName='" + userName + '\'' +
                ", LoggedIn=" + loggedIn +
                ", AppNameAndVersion='" + appNameAndVersion + '\'' +
                '}';
    }

    /**
     * Overrides the Post base class defaults with a retry count of 0 and a timeout of 20000.
     */
    @Override
    public int maxRetry() {
        return 0;
    }

    @Override
    public int getTimeout() {
        return 20000;
    }
}
