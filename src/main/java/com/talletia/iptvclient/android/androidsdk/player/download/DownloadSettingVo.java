package com.talletia.iptvclient.android.androidsdk.player.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The download settings, kept in the "DownloadSetting" preferences: module on/off, whether mobile
 * data (premitNet 1), Wi-Fi (premitWifi 1) and automatic downloads (premitAuto 1) are allowed, the
 * free space to keep (MB), the storage (0 internal, 1 external) and the DRM server.
 */
public class DownloadSettingVo
{
    private static final DownloadSettingVo INSTANCE = new DownloadSettingVo();

    private SharedPreferences prefs;
    private File internalDir;
    private File externalDir;
    private int storePath;

    public static DownloadSettingVo getInstance()
    {
        return INSTANCE;
    }

    public void loadSetting(Context context)
    {
        prefs = context.getSharedPreferences("DownloadSetting", Context.MODE_PRIVATE);
        internalDir = new File(context.getFilesDir(), "download");
        externalDir = context.getExternalFilesDir("download");
        storePath = prefs.getInt("storePath", 0);
    }

    /** As loadSetting, on the given storage (0 internal, 1 external). */
    public void loadSetting(Context context, int path)
    {
        loadSetting(context);
        storePath = path;
    }

    /** A dongle has no external storage of its own: it always stores inside. */
    public void loadSettingForDongle(Context context)
    {
        loadSetting(context, 0);
    }

    public boolean isModuleOn() { return prefs == null || prefs.getBoolean("moduleOn", true); }
    public int getPremitNet() { return getInt("premitNet", 0); }
    public int getPremitWifi() { return getInt("premitWifi", 1); }
    public int getPremitAuto() { return getInt("premitAuto", 0); }
    public int getMinimumSpace() { return getInt("minimumSpace", 100); }
    public int getStorePath() { return storePath; }
    public String getDrmIP() { return prefs == null ? null : prefs.getString("drmIP", null); }
    public void setDrmIP(String v) { prefs.edit().putString("drmIP", v).apply(); }
    public String getDrmCompany() { return prefs == null ? null : prefs.getString("drmCompany", null); }
    public void setDrmCompany(String v) { prefs.edit().putString("drmCompany", v).apply(); }
    public int getDrmPort() { return getInt("drmPort", 0); }
    public void setDrmPort(int v) { prefs.edit().putInt("drmPort", v).apply(); }

    /** The directory downloads go to on the chosen storage (inside when there is no external one). */
    public String getRealStorePath()
    {
        File dir = storePath == 1 && externalDir != null ? externalDir : internalDir;
        return dir == null ? null : dir.getPath();
    }

    /** Where the DRM licences are kept: beside the downloads. */
    public String getDrmStorePath()
    {
        String p = getRealStorePath();
        return p == null ? null : new File(new File(p).getParentFile(), "drm").getPath();
    }

    private int getInt(String key, int def)
    {
        return prefs == null ? def : prefs.getInt(key, def);
    }
}
