/*
 * Tests Security's encrypt and decrypt. Text must round-trip with three keys, and a trailing
 * newline on the ciphertext must be tolerated. Decrypting with another key, or decrypting plain
 * text, must give an empty string.
 */
package com.JaltaVik.cloudradio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void roundTripsWithTheKeysTheCodeUses() {
        // The name has non-ASCII letters, so the round trip also covers characters beyond ASCII.
        String json = "{\"user_id\":\"42\",\"name\":\"Radio Ünï\"}";
        for (String key : new String[]{"CHANGE_ME_KEY_16", "YOUR_STREAM_KEY", "DECRYPTION_KEY_PLACEHOLDER"}) {
            String cipher = Security.encrypt(json, key);
            assertNotEquals(json, cipher);
            assertEquals(json, Security.decrypt(cipher, key));
        }
    }

    @Test
    public void readsABodyWithATrailingNewline() {
        // util.Database.getJson reads the answer line by line and appends "\n" to each line
        String body = Security.encrypt("{\"ok\":1}", "CHANGE_ME_KEY_16") + "\n";
        assertEquals("{\"ok\":1}", Security.decrypt(body, "CHANGE_ME_KEY_16"));
    }

    @Test
    public void givesNothingForAnotherKeyOrPlainText() {
        assertEquals("", Security.decrypt(Security.encrypt("secret", "YOUR_16_CHAR_KEY"), "DECRYPT_KEY_HERE"));
        assertEquals("", Security.decrypt("{\"not\":\"encrypted\"}", "CHANGE_ME_KEY_16"));
    }
}
