/*
 * Connects the app to its login server. It builds the request parameters every call shares from
 * the cached user session, the billing store, the app version, the locale and device details. It
 * also reports whether the user is logged in, and turns numeric server response codes into
 * localized messages. The session is loaded lazily, and every session-dependent method reads it
 * through getUserSession, so all of them see the same cached object. LoginEventSync is the
 * listener type this helper is parameterized with, and LoginStatusNotifier is the notifier it
 * creates.
 */
package com.jalrafen.audiobible.login;

import android.os.Build;

import com.jalrafen.audiobible.R;
import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.data.billing.BillingManager;
import com.jalrafen.audiobible.data.settings.UserSettings;
import com.jalrafen.audiobible.manager.ManagerHelper;
import com.jalrafen.audiobible.manager.Managers;
import com.jalrafen.audiobible.network.PAAManager;
import com.jalrafen.audiobible.util.EventSync;
import com.jalrafen.audiobible.util.LanguageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManagerHelper extends ManagerHelper<LoginManagerHelper.LoginEventSync, LoginStatusNotifier> {

    /**
     * The ordinal of each constant is the numeric code that getMessageFromServerCode receives,
     * because that method indexes values() by the number. Inserting or reordering constants shifts
     * every later code: MISSING_CLIENT_INFO is 0 and MISSING_USERNAME is 2.
     */
    public static enum SERVICE_RESPONSE_CODES {
        MISSING_CLIENT_INFO,
        DEVICE_REGISTRATION_FAILED,
        MISSING_USERNAME,
        MISSING_EMAILADDRESS,
        MISSING_PASSWORD,
        USERNAME_EXISTS,
        EMAILADDRESS_EXISTS,
        PASSWORD_LENGTH_INVALID,
        USER_REGISTRATION_ERROR,
        EMAILADDRESS_NOTVALID,
        USERNAME_NOT_FOUND,
        INCORRECT_PASSWORD,
        FORGOT_PASSWORD_ERROR,
        EMAILADDRESS_NOT_FOUND,
        SETTINGS_CHANGE_ERROR,
        MISSING_NEW_PASSWORD,
        MISSING_DEVICE_ID,
        CLIENT_NOT_LOGGED_IN,
        USER_ACCOUNT_CREATED,
        USER_LOGIN_TOKEN,
        UNABLE_TO_CHANGE_PASSWORD,
        USER_ACCOUNT_NOT_VERIFIED,
        NOT_AUTHORIZED,
        GENERAL_ERROR,
        INCORRECT_LOGIN_SERVICE,
        ERROR_VALIDATING_FB_USER,
        LOGOUT_FAILED,
        LOGIN_LIMIT_REACHED,
        TWITTER_ACCOUNT_NOT_LINKED,

        /**
         * The redemption codes continue the same numbering, from REDEMPTION_CODE_DOES_NOT_EXIST at
         * 29 to REDEMPTION_CODE_DETAILS at 34.
         */
        REDEMPTION_CODE_DOES_NOT_EXIST,
        REDEMPTION_CODE_ALREADY_REDEEMED,
        REDEMPTION_CODE_GENERATION_ERROR,
        REDEMPTION_CODE_EXPIRED,
        REDEMPTION_CODE_REDEMPTIONS_EXCEEDED,
        REDEMPTION_CODE_DETAILS,

        /**
         * ACCESS_UPDATE_FAILED is 37, the last ordinal, so codes from 38 up fall outside the enum
         * range.
         */
        ACCESS_TOKEN,
        INVALID_APP_ID,
        ACCESS_UPDATE_FAILED
    }

    @Override
    protected LoginStatusNotifier createNotifier() {
        return new LoginStatusNotifier();
    }

    /**
     * Cached session, null until getUserSession first loads it, so read it only through that
     * method.
     */
    private UserSession _userSession;

    /**
     * Calls UserSession.load once and then returns the same object on later calls. If load returns
     * null, the next call tries loading again.
     */
    public UserSession getUserSession() {
        if(_userSession == null) {
            _userSession = UserSession.load();
        }

        return _userSession;
    }

    /**
     * Builds a new JSON object on each call. A JSONException is logged, and the fields added
     * before it are still returned, so callers get an object rather than null.
     */
    public JSONObject getDefaultParameters() {

        JSONObject params = new JSONObject();

        try {

            params.put("AppID", getAppLoginServerID());
            params.put("Store", Managers.get(BillingManager.class).getStoreName());
            params.put("platform", Managers.get(BillingManager.class).getStoreName());
            params.put("AppVersion", BibleApplication.getVersion());
            params.put("Language", LanguageUtils.getNormalizedLanguageTagForLocale(UserSettings.getPreferredLocale()));
            params.put("menuVersion","3");

            // Token and ClientID are added only when the session holds a non-empty value, so a
            // session without them omits the keys instead of sending null or blank strings.
            if(getUserSession().getLoginToken() != null && !getUserSession().getLoginToken().isEmpty()) {
                params.put("Token",getUserSession().getLoginToken());
            }

            if(getUserSession().getClientID() != null && !getUserSession().getClientID().isEmpty()) {
                params.put("ClientID",getUserSession().getClientID());
            }

            // Joins three Build fields into one string of the form DEVICE [MODEL (PRODUCT)].
            params.put("DeviceModel", Build.DEVICE + " [" + Build.MODEL + " (" + Build.PRODUCT + ")]");
            params.put("DeviceID", getDeviceId());
            // Combines the os.version system property with the Android release and API level, in
            // the form "version (release) API vN".
            params.put("DeviceOS", System.getProperty("os.version") + " (" + Build.VERSION.RELEASE + ") API v" + Build.VERSION.SDK_INT);

        } catch(JSONException ex) {
            this.getLogger().error("Error processing default server params", ex);
        }

        return params;
    }

    /**
     * Delegates to the PAAManager install ID, the same value sent as DeviceID in the default
     * parameters.
     */
    public String getDeviceId() {
        return PAAManager.getInstallId();
    }

    public boolean isLoggedIn() {
        return getUserSession().isLoggedIn();
    }

    /**
     * Always throws, and passes the session's email address to the exception.
     */
    private void throwUserNotLoggedInException() throws UserNotLoggedInException {

        throw new UserNotLoggedInException(getUserSession().getEmailAddress());
    }

    /**
     * Guard for operations that need a login: it returns normally only when the session reports
     * logged in and otherwise throws UserNotLoggedInException.
     */
    public void checkLogin() throws UserNotLoggedInException {
        if(!isLoggedIn())
            throwUserNotLoggedInException();
    }

    /**
     * Listener base whose hooks all do nothing by default, so subclasses override only the events
     * they handle. The string constants name the login events and an email field.
     */
    public abstract static class LoginEventSync extends EventSync
    {
        public static final String LOGIN_EVENT_USER_LOGGED_IN = "UserloggedInNotification";
        public static final String LOGIN_EVENT_USER_LOGGED_OUT = "UserloggedOutNotification";
        public static final String LOGIN_EVENT_USER_ORG_UPDATED = "UserOrgUpdatedNotification";
        public static final String LOGIN_EVENT_EMAIL_FIELD = "UserLoggedinEventEmailAddress";

        public void onUserLogin(String emailAddr) {}
        public void onUserLogout(String emailAddr) {}
        public void OrganizationUpdated(){}

        public void onItemsRegistered(List<RegisteredItem> items) {}

        public void onDeviceItemsRegistered(List<RegisteredItem> items) {}

    }


    /**
     * Fixed app identifier for the login server, sent as AppID in every default parameter set.
     */
    public static String getAppLoginServerID() {
        return "net.ralvomex.app";
    }

    /** Get a localized message for a server response code. Codes in the known range without
     * a localized message, or whose localized text is empty, fall back to the given message.
     * Code 1000 maps to a network error; other unknown codes map to a generic server error.
     */
    public static String getMessageFromServerCode(int code, String dfltMsg) {

        // Zero means no localized resource was chosen, and such codes end with dfltMsg.
        int resId = 0;

        // Example: code 2 is MISSING_USERNAME and yields the missing_username text. Code 0 is
        // MISSING_CLIENT_INFO, which has no case, so resId stays 0 and dfltMsg is returned. Code
        // 38 or -1 is out of range and yields server_unknown_error.
        if(code >= 0 && code < SERVICE_RESPONSE_CODES.values().length) {

            SERVICE_RESPONSE_CODES scode = SERVICE_RESPONSE_CODES.values()[code];

            switch(scode) {
                case USER_ACCOUNT_CREATED:
                    resId = R.string.account_created_you_may_login_msg;
                    break;

                case MISSING_USERNAME:
                    resId = R.string.missing_username;
                    break;

                case MISSING_EMAILADDRESS:
                    resId = R.string.missing_emailaddress;
                    break;

                case MISSING_PASSWORD:
                    resId = R.string.missing_password;
                    break;

                case USERNAME_EXISTS:
                    resId = R.string.username_exists;
                    break;

                case EMAILADDRESS_EXISTS:
                    resId = R.string.emailaddress_exists;
                    break;

                case PASSWORD_LENGTH_INVALID:
                    resId = R.string.password_length_invalid;
                    break;

                case USER_REGISTRATION_ERROR:
                    resId = R.string.user_registration_error;
                    break;

                case EMAILADDRESS_NOTVALID:
                    resId = R.string.emailaddress_notvalid;
                    break;

                case USERNAME_NOT_FOUND:
                    resId = R.string.username_not_found;
                    break;

                case INCORRECT_PASSWORD:
                    resId = R.string.incorrect_password;
                    break;

                case FORGOT_PASSWORD_ERROR:
                    resId = R.string.forgot_password_error;
                    break;

                case EMAILADDRESS_NOT_FOUND:
                    resId = R.string.emailaddress_not_found;
                    break;

                case SETTINGS_CHANGE_ERROR:
                    resId = R.string.settings_change_error;
                    break;

                case MISSING_NEW_PASSWORD:
                    resId = R.string.missing_new_password;
                    break;

                case CLIENT_NOT_LOGGED_IN:
                    resId = R.string.client_not_logged_in;
                    break;

                case UNABLE_TO_CHANGE_PASSWORD:
                    resId = R.string.unable_to_change_password;
                    break;

                case USER_ACCOUNT_NOT_VERIFIED:
                    resId = R.string.user_account_not_verified;
                    break;

                case NOT_AUTHORIZED:
                    resId = R.string.not_authorized;
                    break;

                case GENERAL_ERROR:
                    resId = R.string.general_error;
                    break;

                case LOGOUT_FAILED:
                    resId = R.string.logout_failed;
                    break;

                case LOGIN_LIMIT_REACHED:
                    resId = R.string.login_limit_reached;
                    break;

                case REDEMPTION_CODE_DOES_NOT_EXIST:
                    resId = R.string.redemption_code_does_not_exist;
                    break;

                // Codes 30 and 33 share one message.
                case REDEMPTION_CODE_ALREADY_REDEEMED:
                case REDEMPTION_CODE_REDEMPTIONS_EXCEEDED:
                    resId = R.string.redemption_code_already_redeemed;
                    break;

                case REDEMPTION_CODE_GENERATION_ERROR:
                    resId = R.string.redemption_code_generation_error;
                    break;

                case REDEMPTION_CODE_EXPIRED:
                    resId = R.string.redemption_code_expired;
                    break;
            }
        }
        else if(code == 1000) {
            resId = R.string.network_error;
        } else {
            resId = R.string.server_unknown_error;
        }

        // Starts empty so that a code without a resource reaches the dfltMsg fallback below.
        String msg = "";

        if(resId != 0) {
            // Looks up the text in the preferred locale from UserSettings.
            msg = LanguageUtils.getLocalizedString(BibleApplication.getContext(), resId, UserSettings.getPreferredLocale());
        }

        if(msg.isEmpty())
            msg = dfltMsg;

        return msg;
    }

    protected static final String kStatusKey = "Status";
}
