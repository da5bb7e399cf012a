/*
 * Round-trips a string through AESCipher with a generated key and IV and checks the IV travels in
 * the CipherTextIv, then checks that the Base64 encoder uses the URL-safe alphabet.
 */
package com.melvodex.ultraconnect.aescipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class AESCipherTest {

  @Test
  public void onlyTheKeyDecryptsTheString() throws Exception {
    AESCipher aes = AESCipher.getInstance();
    SecretKey key = aes.generateKey();
    byte[] iv = aes.generateIv();
    CipherTextIv civ = aes.encryptString(iv, "site pin 4321", key);
    assertArrayEquals(iv, civ.getIv());
    assertEquals("site pin 4321", aes.decryptString(civ, key));
    try {
      // A different key may decrypt to other text or throw, and the test accepts either.
      assertNotEquals("site pin 4321", aes.decryptString(civ, aes.generateKey()));
    } catch (GeneralSecurityException expected) {
      // a wrong key usually fails the padding check
    }
  }

  @Test
  public void base64IsUrlSafe() {
    // The bytes FB FF FE split into the 6-bit values 62, 63, 63, 62, which are "+//+" in standard
    // Base64 and "-__-" in the URL-safe alphabet; trim drops any trailing line break the encoder
    // adds.
    assertEquals("-__-", AESCipher.getInstance().encodeToBase64String(new byte[] { -5, -1, -2 }).trim());
  }
}
