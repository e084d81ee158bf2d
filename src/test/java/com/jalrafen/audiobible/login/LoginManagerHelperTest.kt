/*
 * Robolectric tests of LoginManagerHelper. They cover the request parameters it builds from the
 * app, the device, the preferred locale and the stored session; when the session is read; how
 * checkLogin fails; and the messages for server codes.
 */
package com.jalrafen.audiobible.login

import android.preference.PreferenceManager

import com.jalrafen.audiobible.data.settings.UserSettings
import com.jalrafen.audiobible.login.LoginManagerHelper.SERVICE_RESPONSE_CODES
import com.jalrafen.audiobible.login.LoginManagerHelper.getMessageFromServerCode
import com.jalrafen.audiobible.manager.Managers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginManagerHelperTest {

    /**
     * Writes the same default preferences that UserSettings and UserSession read.
     */
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()

    @Test
    fun defaultParametersDescribeTheAppAndDevice() {
        // The stored tag fr-CA must come back as Language instead of the device locale.
        prefs().putString(UserSettings.PREFERRED_LOCALE_KEY, "fr-CA").commit()
        val helper = Managers.get(LoginManagerHelper::class.java)
        val params = helper.defaultParameters
        assertEquals("net.ralvomex.app", params.getString("AppID"))
        assertEquals("GooglePlay", params.getString("Store"))
        assertEquals("GooglePlay", params.getString("platform"))
        assertEquals("1.0", params.getString("AppVersion"))
        assertEquals("fr-CA", params.getString("Language"))
        assertEquals("3", params.getString("menuVersion"))
        assertTrue(params.getString("DeviceModel").matches(Regex(".+ \\[.+ \\(.+\\)]")))
        assertEquals(params.getString("DeviceID"), helper.defaultParameters.getString("DeviceID"))
        assertTrue(params.getString("DeviceOS").endsWith(" API v35"))
        // With no stored session, the token and client ID keys are left out rather than sent
        // empty.
        assertFalse(params.has("Token") || params.has("ClientID"))
    }

    @Test
    fun storedSessionIsSentAndLoadedOnce() {
        prefs().putString(UserSession.LOGIN_TOKEN_KEY, "t1").putString(UserSession.CLIENT_ID_KEY, "c1").commit()
        // A fresh helper, not the shared one from Managers, so its session is read only from the
        // preferences written here.
        val helper = LoginManagerHelper()
        val params = helper.defaultParameters
        assertEquals("t1", params.getString("Token"))
        assertEquals("c1", params.getString("ClientID"))
        // Changing the token after the first read must not reach the helper: the session is loaded
        // once and kept, so loginToken is still t1.
        prefs().putString(UserSession.LOGIN_TOKEN_KEY, "t2").commit()
        assertSame(helper.userSession, helper.userSession)
        assertEquals("t1", helper.userSession.loginToken)
        // With a token stored, checkLogin returns without throwing.
        helper.checkLogin()
    }

    @Test
    fun checkLoginWithoutTokenThrowsWithTheEmailAddress() {
        prefs().putString(UserSession.EMAIL_ADDRESS_KEY, "ann@example.com").commit()
        try {
            // No token is stored, so checkLogin must throw; reaching fail means it did not.
            LoginManagerHelper().checkLogin()
            fail()
        } catch (ex: UserNotLoggedInException) {
            assertEquals("ann@example.com", ex.emailAddress)
        }
    }

    @Test
    fun messageFromServerCode() {
        // Codes are enum ordinals. A known code gets its own message, and MISSING_CLIENT_INFO
        // falls back to the given text. Code 1000 reads as no network, and the first ordinal past
        // the enum reads as an unknown error.
        assertEquals("That user name is already taken.", getMessageFromServerCode(SERVICE_RESPONSE_CODES.USERNAME_EXISTS.ordinal, "d"))
        assertEquals("d", getMessageFromServerCode(SERVICE_RESPONSE_CODES.MISSING_CLIENT_INFO.ordinal, "d"))
        assertEquals("The server could not be reached. Check the network connection.", getMessageFromServerCode(1000, "d"))
        assertEquals("The server answered with an unknown error.", getMessageFromServerCode(SERVICE_RESPONSE_CODES.values().size, "d"))
    }
}
