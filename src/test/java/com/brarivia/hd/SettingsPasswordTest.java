/*
 * Checks Settings.PasswordCalculator in several ways. The storage key must equal a PBKDF2 key
 * computed here with the JDK, and the server password must be 64 lower-case hex digits. Progress
 * reports must never go down and must end at their maximum. The result must ignore the case and
 * surrounding spaces of the email, but not the case of the password. The calculate helper runs the
 * calculator on the calling thread without a listener.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

public class SettingsPasswordTest {

    private static Settings.PasswordContainer calculate(String email, String password) {
        Settings.PasswordCalculator calc = new Settings.PasswordCalculator(email, password);
        calc.doAction();
        return calc.getResult();
    }

    @Test
    public void derivesStorageKeyAndServerPasswordWithProgress() throws Exception {
        List<int[]> progress = new ArrayList<>();
        // The spaces and mixed case in the email mean the key can match only if the calculator
        // trims and lower-cases it into the salt used below.
        Settings.PasswordCalculator calc = new Settings.PasswordCalculator(" Pw.Calc@Example.ORG ", "open sesame");
        calc.setListener((description, value, max) -> progress.add(new int[] { value, max }));
        calc.doAction();
        Settings.PasswordContainer pc = calc.getResult();

        // PBKDF2-HMAC-SHA1 of the password, salted with the trimmed lower-case email, 1000 rounds
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                new PBEKeySpec("open sesame".toCharArray(), "pw.calc@example.org".getBytes("UTF-8"), 1000, 256))
                .getEncoded();
        assertArrayEquals(expected, pc.storagePassword);
        // 64 hex digits encode 32 bytes, each written as two lower-case digits.
        assertTrue(pc.serverPassword.matches("[0-9a-f]{64}"));

        // More than two reports are required, so the listener must see intermediate steps, not
        // just a start and an end.
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            // Each reported value must be at least the one before it.
            assertTrue(progress.get(i)[0] >= progress.get(i - 1)[0]);
        }
        int[] last = progress.get(progress.size() - 1);
        // The last report must have value equal to max, marking completion.
        assertEquals(last[1], last[0]);

        Settings.PasswordContainer sameAccount = calculate("pw.calc@example.org", "open sesame");
        assertArrayEquals(pc.storagePassword, sameAccount.storagePassword);
        assertEquals(pc.serverPassword, sameAccount.serverPassword);

        // Only the first letter's case differs, which must still change both the key and the
        // server password.
        Settings.PasswordContainer otherPassword = calculate("pw.calc@example.org", "Open sesame");
        assertFalse(Arrays.equals(pc.storagePassword, otherPassword.storagePassword));
        assertNotEquals(pc.serverPassword, otherPassword.serverPassword);
    }
}
