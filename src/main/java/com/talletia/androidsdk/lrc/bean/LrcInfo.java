/*
 * An empty bean; LrcInfoRsp holds a list of these as its result.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcInfo
{
}
