/*
 * Checks how PreferencesUtils stores the user id. setUserID writes it encrypted by AESUtils under
 * preferences_key_userId in the default shared preferences, and getUserID decrypts it.
 * saveUserInfo overwrites the same id, and setting null clears it.
 */
package cn.com.norvivel.oneyear.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

    @Test
    public void userIdIsStoredEncryptedAndReadBack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PreferencesUtils.setUserID(c, "10086");
        String stored = PreferenceManager.getDefaultSharedPreferences(c)
                .getString("preferences_key_userId", null);
        // The stored string equals a fresh AESUtils.encrypt of the same id, so encryption gives
        // the same output for the same input.
        assertEquals(AESUtils.encrypt("10086"), stored);
        assertEquals("10086", PreferencesUtils.getUserID(c));

        PreferencesUtils.saveUserInfo(c, "小明", "10087", "13800000000");
        // saveUserInfo replaces the id set earlier, so the getter sees 10087.
        assertEquals("10087", PreferencesUtils.getUserID(c));
        assertEquals("小明", PreferencesUtils.getNickName(c));

        PreferencesUtils.setUserID(c, null);
        // A null id reads back as null rather than as a decrypted value.
        assertNull(PreferencesUtils.getUserID(c));
    }
}
