/*
 * An empty bean; LrcUrlRsp holds a list of these as its result.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcUrl
{
}
