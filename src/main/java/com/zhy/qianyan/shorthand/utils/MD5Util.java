/*
 * Computes MD5 digests of strings as lower-case hex text in two ways. md5 hashes the
 * default-encoded bytes and pads each byte by hand, while MD5Encode lets the caller name a charset
 * and maps each byte through the hexDigits table. A 16-byte digest becomes 32 hex characters
 * either way.
 */
package com.zhy.qianyan.shorthand.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
  private final static String[] hexDigits = { "0", "1", "2", "3", "4", "5",
      "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

  /**
   * 对字符串进行md5加密
   *
   * @param src 要加密的字符串
   * @return 加密后的字符串以小写的方式输出
   */
  public static String md5(String src) {
    // Null and empty input both return an empty string without hashing.
    if (TextUtils.isEmpty(src)) {
      return "";
    }
    MessageDigest md5 = null;
    String result = "";
    try {
      md5 = MessageDigest.getInstance("MD5");
      byte[] digest = md5.digest(src.getBytes());
      for (byte b : digest) {
        // Masking with 0xFF turns a negative byte into 0–255, so -1 gives "ff". Values under 16
        // give a single digit, so a leading zero keeps two characters per byte.
        String str = Integer.toHexString(b & 0xFF);
        if (str.length() == 1) {
          str = "0" + str;
        }
        result += str;
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return result;
  }


  private static String byteArrayToHexString(byte[] b) {
    StringBuffer resultSb = new StringBuffer();
    for (int i = 0; i < b.length; i++){
      resultSb.append(byteToHexString(b[i]));
    }
    return resultSb.toString();
  }

  private static String byteToHexString(byte b) {
    int n = b;
    if (n < 0){
      // Adding 256 gives the unsigned value, so -2 becomes 254, which splits into 15 and 14 and
      // gives "fe".
      n = 256 + n;
    }
    int d1 = n / 16;
    int d2 = n % 16;
    return hexDigits[d1] + hexDigits[d2];
  }

  public static String MD5Encode(String origin, String charsetname) {
    String resultString = null;
    try {
      resultString = new String(origin);
      MessageDigest md = MessageDigest.getInstance("MD5");
      // A null or empty charset name falls back to the default encoding of getBytes().
      if (charsetname == null || "".equals(charsetname)){
        resultString = byteArrayToHexString(md.digest(resultString
                .getBytes()));
      }else{
        resultString = byteArrayToHexString(md.digest(resultString
                .getBytes(charsetname)));
      }
    } catch (Exception exception) {
    }
    return resultString;
  }




}
