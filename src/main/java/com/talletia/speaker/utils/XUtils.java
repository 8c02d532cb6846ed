/*
 * Persists a device ID and name in default shared preferences and builds an Authorization string.
 * getAuthInfo joins a user name, a yyyyMMddHHmmss timestamp, "$$" and a 10-character random
 * string. It then AES-encrypts the result with a fixed key through the BC provider and
 * Base64-encodes it. The four preference methods store their context in a static field that
 * getDefaultPref reads, so getDefaultPref depends on one of them having run first.
 */
package com.talletia.speaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class XUtils {

  /**
   * Its 16 characters encode to 16 bytes under an ASCII-compatible default charset, which gives an
   * AES-128 key.
   */
  private static final String KEY = "YOUR_16_BYTE_KEY";
  private static Context mContext;

  public static SharedPreferences getDefaultPref() {
    return PreferenceManager.getDefaultSharedPreferences(mContext);
  }

  public static void saveDeviceId(Context context,String deviceid){
    mContext = context;
    SharedPreferences sp = getDefaultPref();
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("device_id",deviceid);
    editor.commit();
  }

  public static void saveDeviceName(Context context,String deviceName){
    mContext = context;
    SharedPreferences sp = getDefaultPref();
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("device_name",deviceName);
    editor.commit();
  }

  public static String getDeviceId(Context context){
    mContext = context;
    // Returns an empty string when no ID has been saved.
    String deviceId = getDefaultPref().getString("device_id","");
    return deviceId;
  }

  public static String getDeviceName(Context context){
    mContext = context;
    String deviceName = getDefaultPref().getString("device_name","");
    return deviceName;
  }

  /**
   * 将long毫秒转成时间
   *
   * @param miliseconds 毫秒时间戳
   * @return yyyyMMddHHmmss格式的时间
   */
  public static String stampToDate(long miliseconds) {
    // Formats in the device's default time zone, giving 14 digits for four-digit years.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    Date date = new Date(miliseconds);
    return simpleDateFormat.format(date);
  }
  /**
   * 获取指定长度的数字加字母混合随机串
   * @param length  长度

   * @return 随机串
   */
  public static String getRandomString(int length) {
    String base = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
    int number;
    SecureRandom random = new SecureRandom();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      // The base holds 62 characters, so nextInt returns an index from 0 to 61; a length of 0 or
      // less returns an empty string.
      number = random.nextInt(base.length());
      sb.append(base.charAt(number));
    }
    return sb.toString();
  }

  /**
   * AES加密
   *
   * @param str 待加密的字符串
   * @return 加密后的字节数组
   * @throws Exception 加密异常
   */
  private static byte[] encrypt(String str) throws Exception {
    Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
    SecretKey skey = new SecretKeySpec(KEY.getBytes(), "AES");
    mCipher.init(Cipher.ENCRYPT_MODE, skey);
    return mCipher.doFinal(str.getBytes("UTF-8"));
  }

  /**
   * @param user_name 用户名
   * @return Authorization内容
   */
  public static String getAuthInfo(String user_name) {
    String Authorization = "";
    StringBuffer timeBuffer = new StringBuffer();
    timeBuffer
        .append(stampToDate(System.currentTimeMillis()))
        .append("$$")
        .append(getRandomString(10));
    try {
      // The plaintext is the user name plus 26 characters (14 timestamp, 2 separator, 10 random);
      // Base64.DEFAULT inserts line breaks and a trailing newline, and any exception leaves the
      // result as an empty string.
      Authorization = Base64.encodeToString(
          encrypt(user_name + timeBuffer.toString()),Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return Authorization;
  }
}
