/*
 * Static helpers used across the app: building a log directory on external storage or in internal
 * files, reading and writing values in the default shared preferences, checking phone numbers and
 * passwords, producing random strings, and hashing and encryption. getAuthInfo chains stampToDate,
 * getRandomString and the private encrypt, then Base64-encodes the result. encryptPassword chains
 * sha1Bytes, shaBytes and encode. The path and preference helpers reach the app context through
 * MyApplication.getInstance().
 */
package com.talletia.ai.speak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.common.view.CommonProgressDialog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 工具类
 *
 */

public class XUtils {

    private static final String TAG = XUtils.class.getSimpleName();

    /**
     * 获取log日志保存路径
     *
     * @return
     */
    public static String getLogFilePath(String logflag) {
        String strFilePath;
        String mAppName = MyApplication.getInstance().getPackageName();
        String mstrSDCardCachePath;
        //get sdcard cache path
        if (isSdcardWritable()) {
            Log.i(TAG, "has sdcard: " + getSdcardPath());
            // When external storage is mounted, the root is <sdcard>/aispeaker/. Otherwise it is
            // the app's internal files directory. If getSdcardPath returns "", the root becomes
            // "/aispeaker/".
            mstrSDCardCachePath = getSdcardPath() + "/aispeaker/";
        } else {
            Log.i(TAG, "has not sdcard");
            mstrSDCardCachePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
        }
        // An empty package name drops the last segment. For example, logflag "crash" with package
        // p on a mounted card gives <sdcard>/aispeaker/crash/APP/p/.
        if (TextUtils.isEmpty(mAppName)) {
            strFilePath = mstrSDCardCachePath + logflag + "/APP/";
        } else {
            strFilePath = mstrSDCardCachePath + logflag + "/APP/" + mAppName + "/";
        }

        File dir = new File(strFilePath);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the path, ending in a slash, is returned either
            // way.
            dir.mkdirs();
        }
        return strFilePath;
    }


    public static boolean isSdcardWritable() {
        // Only MEDIA_MOUNTED counts as writable, so a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSdcardPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File sVal = new File(path);
        if (!sVal.exists()) {
            // If the reported directory does not exist, a path such as /storage/emulated/0 is
            // rewritten to /storage/sdcard0 and tried. If that is also missing, the method returns
            // "".
            String regString = "/?storage/emulated/\\d{1,2}";
            Pattern p = Pattern.compile(regString);
            Matcher m = p.matcher(path);
            if (m.find()) {
                path = path.replaceAll("storage/emulated/", "storage/sdcard");
            }
            File tmpSVal = new File(path);
            if (tmpSVal == null || !tmpSVal.exists()) {
                path = "";
            }
        }
        return path;
    }

    public static CommonProgressDialog getProgressDialog(Context context, String msg) {
        // The dialog is returned without being shown. The back key and touches outside it can
        // cancel it, so callers must allow for an early dismissal.
        CommonProgressDialog pdialog = new CommonProgressDialog(context);
        pdialog.setProgressContent(msg);
        pdialog.setCancelable(true);
        pdialog.setCanceledOnTouchOutside(true);
        return pdialog;
    }

    public static boolean equalList(List list1, List list2) {
        boolean need = false;
        // Equal sizes plus one-way containment ignore order but not counts. [a,a,b] against
        // [a,b,b] returns true.
        if ((list1.size() == list2.size()) && list2.containsAll(list1)) {
            need = true;
        }
        return need;
    }

    public static <T> void removeDuplicate(List<T> list) {
        // Duplicates are dropped by equals/hashCode, but HashSet does not keep the original order.
        // The list must be modifiable, because it is cleared and refilled in place.
        Set set = new HashSet();
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }

    public static String getUUID() {
        // Stripping the dashes leaves 32 hex characters.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return uuid;
    }


    public static String getDatabaPath(Context context) {
        //获取/data/data/<packageName>/的路径，再加上子目录databases
        return context.getFilesDir().getParent() + File.separator + "databases";
    }

    public static int getCacheSize() {
        //缓存大小为虚拟机最大可用内存的1/4
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes. A 268435456-byte heap gives 67108864.
        int cacheSize = maxMemory / 4;
        return cacheSize;
    }


    public static SharedPreferences getDefaultPref() {
        // Every get/save pair below uses this file. The saves call commit(), which writes
        // synchronously and blocks the caller until the write is done.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static String getLastDeviceid() {
        SharedPreferences sp = getDefaultPref();
        // Returns "" until saveLastDevice has stored something under "device".
        String device = sp.getString("device", "");
        return device;
    }

    public static void saveLastDevice(String device) {
        SharedPreferences sp = getDefaultPref();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device", device);
        editor.commit();
    }

    /**
     * 获取上次登录的账号
     *
     * @return
     */
    public static String getLastAccount() {
        SharedPreferences sp = getDefaultPref();
        // The key "last_account" must match the one written by saveLastAccount.
        String account = sp.getString("last_account", "");
        return account;
    }

    public static void saveLastAccount(String account) {
        SharedPreferences sp = getDefaultPref();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_account", account);
        editor.commit();
    }

    public static void saveAccessToken(String accessToken) {
        SharedPreferences sp = getDefaultPref();
        SharedPreferences.Editor editor = sp.edit();
        // "access_token" and "ifly_access_token" are separate keys. Each is read back by its
        // getter, which defaults to "".
        editor.putString("access_token", accessToken);
        editor.commit();
    }

    public static void saveIFlyAccessToken(String iflyaccesstoken) {
        SharedPreferences sp = getDefaultPref();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ifly_access_token", iflyaccesstoken);
        editor.commit();
    }

    public static String getAccessToken() {
        SharedPreferences sp = getDefaultPref();
        String access_token = sp.getString("access_token", "");
        return access_token;
    }

    public static String getIFlyAccessToken() {
        SharedPreferences sp = getDefaultPref();
        String access_token = sp.getString("ifly_access_token", "");
        return access_token;
    }


    public static void saveUid(String uid) {
        SharedPreferences sp = getDefaultPref();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uid", uid);
        editor.commit();
    }

    public static String getUid() {
        SharedPreferences sp = getDefaultPref();
        return sp.getString("uid", "");
    }

    public static void saveFirstTime(long time) {
        SharedPreferences sp = getDefaultPref();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("first_time", time);
        editor.commit();
    }

    public static long getFirstTime() {
        SharedPreferences sp = getDefaultPref();
        // 0 means no first time has been saved.
        long time = sp.getLong("first_time", 0L);
        return time;
    }

    /**
     * 判断是否是手机号码
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        //以1开头的11位数字
        String telRegex = "[1]\\d{10}";

        // String.matches anchors the pattern to the whole input. "12345678901" passes, while 10
        // digits or a leading "+" fail.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }


    public static boolean isAcceptablePwd(String password) {
        // Accepts 8–16 non-whitespace characters with no character in U+4E00–U+9FA5, containing
        // either a digit and a non-digit, or a letter and a non-letter. "abcdefgh" and "12345678"
        // fail, while "abcdefg1" passes.
        String strPwdRegex =
                "((?=.*\\d)(?=.*\\D)|(?=.*[a-zA-Z])(?=.*[^a-zA-Z]))(?!^.*[\\u4E00-\\u9FA5].*$)^\\S{8,16}$";
        if (TextUtils.isEmpty(password)) return false;
        else return password.matches(strPwdRegex);
    }




    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest integer. 3dp at density
        // 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }


    public static String getRandomString(int num) {
        //先设置基础字符串，然后在创建Random实体类
        String str = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        SecureRandom rnm = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        //rnm.nextInt(62)返回的是0到str.length()-1之间的随机数，
        //同时刚好是数组下标
        for (int i = 0; i < num; i++) {
            // str has 26 + 26 + 10 = 62 characters, so every index is in range. A num of 0 or less
            // returns "".
            int number = rnm.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * The bytes of this string in the platform charset become the AES key. Their count must be a
     * valid AES key length, or init throws.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";

    private static byte[] encrypt(String content) throws Exception {
        // 创建密码器
        Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        SecretKey skey = new SecretKeySpec(KEY.getBytes(), "AES");
        // 初始化
        mCipher.init(Cipher.ENCRYPT_MODE, skey);
        byte[] result = mCipher.doFinal(content.getBytes("UTF-8"));

        return result;
    }

    public static String stampToDate(long timeMillis) {
        String res;
        // Produces 14 digits in 24-hour form in the default time zone. A fresh formatter on each
        // call avoids sharing SimpleDateFormat between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(timeMillis);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String getAuthInfo(String content) {
        String encodedString = "";
        StringBuffer subbuffer = new StringBuffer();
        // The plaintext is content followed by the 14-digit timestamp, "$$" and 10 random
        // characters, so repeated calls with the same content almost always encrypt differently.
        subbuffer.append(XUtils.stampToDate(System.currentTimeMillis())).append
                ("$$").append(XUtils.getRandomString(10));
        try {
            encodedString = Base64.encodeToString(encrypt(content +
                    subbuffer.toString()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }





    public static String encryptPassword(String plainPassword, String salt) {
        String s = plainPassword + salt;
        // The salt is appended after the password. The SHA-1 digest of the UTF-8 bytes becomes 40
        // lowercase hex characters.
        return encode(sha1Bytes(s), false);
    }

    public static byte[] sha1Bytes(String s) {
        return shaBytes(s, "SHA-1");
    }

    private static byte[] shaBytes(String s, String algorithm) {
        // Null input gives an empty array. Digest or encoding failures are rethrown unchecked.
        if (s == null) return new byte[0];
        try {
            byte[] data = s.getBytes("utf-8");
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (Exception e) {
            throw new RuntimeException(algorithm + " failed: ", e);
        }
    }

    public static String sha1(String decript) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // This uses the platform default charset, unlike sha1Bytes. A null argument throws
            // NullPointerException, because only NoSuchAlgorithmException is caught.
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, and a single digit gets a leading 0.
                // Byte 0x0a gives "a", which becomes "0a".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            Log.i(TAG, "hexstring: " + hexString.toString());
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both tables are indexed by a nibble value from 0 to 15.
     */
    private final static char[] uper = "0123456789ABCDEF".toCharArray();
    private final static char[] lower = "0123456789abcdef".toCharArray();

    public static String encode(byte[] src, boolean upper) {
        char[] table = upper ? uper : lower;
        char[] dst = new char[src.length * 2];
        int di = 0;
        for (byte b : src) {
            // Each byte gives two characters, high nibble first. Byte -1 gives "ff", or "FF" when
            // upper is true.
            dst[di++] = table[(b & 0xf0) >>> 4]; // high nibble
            dst[di++] = table[b & 0xf]; // low nibble
        }
        return new String(dst);
    }

}
