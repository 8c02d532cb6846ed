package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.content.Context;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import zenverix.MarkCode;

/**
 * The SDK's settings: the properties of config_&lt;markcode&gt;.properties (class path, package zenverix;
 * none ships, so every key is unset unless the app adds the file), the log level, the display size
 * images are scaled for, and where logs go.
 */
public class ConfigMgr
{
    /** Sub-directory of the app's files for exception logs. */
    public static String mstrExceptionsLogPath = "exceptions";

    private static final Properties PROPS = new Properties();
    private static File sFilesDir;
    private static int sMaxWidth;
    private static int sMaxHeight;

    public static void initConfig(Context context)
    {
        prepareConfig(context);
    }

    /** (Re)reads the properties of the current mark code. */
    public static synchronized void prepareConfig(Context context)
    {
        if (context != null)
        {
            sFilesDir = context.getFilesDir();
        }
        PROPS.clear();
        InputStream in = ConfigMgr.class.getResourceAsStream("/zenverix/config_" + MarkCode.markcode + ".properties");
        if (in != null)
        {
            try
            {
                PROPS.load(in);
                in.close();
            }
            catch (Exception e)
            {
                LogEx.w("ConfigMgr", "read config failed: " + e);
            }
        }
    }

    /** null when unset. */
    public static synchronized String readPropertie(String key)
    {
        return PROPS.getProperty(key);
    }

    /** Requests go through an agent (accelerator) when ProxyEnable is true. */
    public static boolean isProxyEnable()
    {
        return "true".equalsIgnoreCase(readPropertie("ProxyEnable"));
    }

    public static String getProxyType()
    {
        return readPropertie("ProxyType");
    }

    /** The request config to use: "requestconfig_X.xml" or "X" selects mark code X. */
    public static void setRequestXML(String name)
    {
        if (name != null && name.length() > 0)
        {
            MarkCode.markcode = name.replaceFirst("^requestconfig_", "").replaceFirst("\\.xml$", "");
        }
    }

    public static void setLogLevel(LogEx.LogLevelType level)
    {
        LogEx.setLogLevel(level);
    }

    public static void setReferenceDisplayMaxWidthHeight(int width, int height)
    {
        sMaxWidth = width;
        sMaxHeight = height;
    }

    /** The directory of that name under the app's files (the name itself before initConfig). */
    public static String getLogFilePath(String name)
    {
        return sFilesDir == null ? name : new File(sFilesDir, name).getPath();
    }
}
