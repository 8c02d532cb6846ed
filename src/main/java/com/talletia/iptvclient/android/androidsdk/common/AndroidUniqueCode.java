/*
 * Walks the network interfaces in the order the system lists them and formats the first suitable
 * one's hardware address. Any exception while listing is logged as a warning and produces the
 * empty-string result.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/** The device's MAC address as "AA:BB:CC:DD:EE:FF", "" when none can be read. */
public class AndroidUniqueCode
{
    public static String getDeviceMacAddress(Context context)
    {
        try
        {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] mac = nif.getHardwareAddress();
                // Interfaces without a hardware address, and loopback interfaces, are skipped, so
                // the result comes from the first real adapter.
                if (mac == null || mac.length == 0 || nif.isLoopback())
                {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac)
                {
                    // A colon goes before every byte except the first, and %02X pads to two
                    // digits, so byte 10 prints as 0A and byte -1 prints as FF.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        catch (Exception e)
        {
            LogEx.w("AndroidUniqueCode", "getDeviceMacAddress: " + e);
        }
        return "";
    }
}
