/*
 * Wraps AES through javax.crypto behind one shared instance. The transformation is kept in a
 * static field that is set when the instance is first created. Key and IV generation both call
 * fixPrng first, which runs PRNGFixes.apply at most once for the instance. encrypt returns a
 * CipherTextIv that pairs the cipher text with the IV the cipher used. decrypt reads both back
 * from that pair, so the same object must be kept and passed on. String methods convert text with
 * UTF-8 unless an encoding is given.
 */
package com.melvodex.ultraconnect.aescipher;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AESCipher {

  /**
   * Static, so the transformation chosen when the instance is created applies to every later
   * encrypt and decrypt call.
   */
  private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private final String CIPHER_ALGORITHM = "AES";
  private final int AES_KEY_LENGTH_BITS = 128;
  private final int IV_LENGTH_BYTES = 16;

  private final AtomicBoolean prngFixed = new AtomicBoolean(false);

  private static AESCipher instance = null;
  private String TAG = AESCipher.class.getSimpleName();

  private AESCipher() {

  }

  public static AESCipher getInstance() {
    if (instance == null) {
      instance = new AESCipher();
      // An empty transformation is replaced by the default CBC transformation.
      if (TextUtils.isEmpty(CIPHER_TRANSFORMATION)) {
        CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
      }
    }
    return instance;
  }

  /**
   * Only the call that creates the instance sets the transformation. Once the instance exists,
   * this returns it and ignores the argument.
   */
  public static AESCipher getInstance(String cipherTransformation) {
    if (instance == null) {
      instance = new AESCipher();
      CIPHER_TRANSFORMATION = cipherTransformation;
    }
    return instance;
  }

  /**
   * The first check reads the flag without a lock. The second check, inside the lock, stops two
   * threads that both saw false from applying the fixes twice.
   */
  private void fixPrng() {
    if (!prngFixed.get()) {
      synchronized (PRNGFixes.class) {
        if (!prngFixed.get()) {
          PRNGFixes.apply();
          prngFixed.set(true);
        }
      }
    }
  }

  public SecretKey generateKey() throws GeneralSecurityException {
    fixPrng();
    final KeyGenerator keyGen = KeyGenerator.getInstance(CIPHER_ALGORITHM);
    // 128 bits gives a 16-byte AES key.
    keyGen.init(AES_KEY_LENGTH_BITS);
    return keyGen.generateKey();
  }

  public byte[] generateIv() throws GeneralSecurityException {
    return randomBytes(IV_LENGTH_BYTES);
  }

  private byte[] randomBytes(int length) throws GeneralSecurityException {
    fixPrng();
    SecureRandom random = new SecureRandom();
    byte[] b = new byte[length];
    random.nextBytes(b);
    return b;
  }

  public String encodeToBase64String(byte[] bytes) {
    // URL_SAFE swaps + and / for - and _. NO_PADDING and NO_WRAP are not set, so the output keeps
    // = padding and its line breaks.
    return Base64.encodeToString(bytes, Base64.URL_SAFE);
  }

  public CipherTextIv encryptString(byte[] iv, String plaintext, SecretKey secretKey)
      throws UnsupportedEncodingException, GeneralSecurityException {
    return encrypt(iv, plaintext, secretKey, "UTF-8");
  }

  public CipherTextIv encrypt(byte[] iv, String plaintext, SecretKey secretKey, String encoding)
      throws UnsupportedEncodingException, GeneralSecurityException {
    return encrypt(iv, plaintext.getBytes(encoding), secretKey);
  }

  public CipherTextIv encrypt(byte[] iv, byte[] plaintext, SecretKey secretKey) throws GeneralSecurityException {
    final Cipher aesCipherForEncryption = Cipher.getInstance(CIPHER_TRANSFORMATION);
    aesCipherForEncryption.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
    /*
    * retrieve the IV from the Cipher
    */
    final byte[] cipherIv = aesCipherForEncryption.getIV();
    // With the default PKCS5 padding, output is rounded up to whole 16-byte blocks. For example,
    // 20 plaintext bytes give 32 bytes, and exactly 16 bytes give 32 because a full padding block
    // is added.
    final byte[] byteCipherText = aesCipherForEncryption.doFinal(plaintext);
    return new CipherTextIv(byteCipherText, cipherIv);
  }

  public String decryptString(CipherTextIv civ, SecretKey secretKey, String encoding)
      throws UnsupportedEncodingException, GeneralSecurityException {
    return new String(decrypt(civ, secretKey), encoding);
  }

  public String decryptString(CipherTextIv civ, SecretKey secretKey)
      throws UnsupportedEncodingException, GeneralSecurityException {
    return decryptString(civ, secretKey, "UTF-8");
  }

  public byte[] decrypt(CipherTextIv civ, SecretKey secretKey) throws GeneralSecurityException {
    final Cipher aesCipherForDecryption = Cipher.getInstance(CIPHER_TRANSFORMATION);
    // The IV must be the one stored at encryption. A wrong key or altered cipher text usually
    // fails in doFinal as a padding error, which is a GeneralSecurityException.
    aesCipherForDecryption.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(civ.getIv()));
    return aesCipherForDecryption.doFinal(civ.getCipherText());
  }
}
