package se.dravavia.tesapp.tesrest.model.actiondata.login;

/**
 * Details of a failed login (e.g. an outdated app version).
 */
public class LoginError {
    public String requiredAppVersionAndroid;
    public String requiredAppUrlAndroid;
}
