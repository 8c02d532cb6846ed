/*
 * An empty bean with no fields; DynaConfigRsp carries a list of these as its data.
 */
package com.talletia.androidsdk.iptvclient.dynaconfig;

public class DynaConfig
{
}
