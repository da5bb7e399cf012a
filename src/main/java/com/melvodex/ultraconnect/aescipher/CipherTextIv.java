/*
 * Holds a cipher text and its IV side by side. Both arrays are stored and handed back as the same
 * references, so a change made by any holder is seen by all.
 */
package com.melvodex.ultraconnect.aescipher;

/**
 * A cipher text with the IV it was encrypted under.
 */
public class CipherTextIv {
  private final byte[] cipherText;
  private final byte[] iv;

  public CipherTextIv(byte[] cipherText, byte[] iv) {
    this.cipherText = cipherText;
    this.iv = iv;
  }

  public byte[] getCipherText() {
    return cipherText;
  }

  public byte[] getIv() {
    return iv;
  }
}
