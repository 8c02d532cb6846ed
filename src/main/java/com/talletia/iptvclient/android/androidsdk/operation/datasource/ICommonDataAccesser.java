/*
 * Declares what a data source offers: setters that shape how answers are read (raw mode, code and
 * message keys, success codes, a not-null mark key, paging), query and requery calls that return
 * an int, the OnData callback, indexed reads of result rows by session, image download, and the
 * ICommonDataProcess that gets the answers.
 */
package com.talletia.iptvclient.android.androidsdk.operation.datasource;

import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;

import java.util.List;
import java.util.Map;

/** A data source: queries configured requests and hands the answers to its ICommonDataProcess. */
public interface ICommonDataAccesser
{
    void destroy();

    void setResposeHeadFields(List<String> listRspHeadFields);

    void setRawMode(boolean bIsRawMode);

    boolean getRawMode();

    boolean isRawMode();

    void setErrorCodeKey(String strErrorCodeKey);

    void setErrorMsgKey(String strErrorMsgKey);

    void setRequestCodeKey(String strRequestCodeKey);

    void setErrorCodeOK(int iErrorCodeOK);

    void addOtherSuccessResultCode(int iResultCode);

    String getNotNullMarkKeyWord();

    void setNotNullMarkKeyWord(String strNotNullMarkKeyWord);

    void setJBaseDSParamNeedSetFlag(boolean bJBaseDSParamNeedSetFlag);

    void setGetAllResult(boolean bGetAllResult);

    void reset();

    void setPageNum(int iPageNum);

    int requery(BaseRequest request, int iPageNum);

    /**
     * listResultFields names the fields wanted in each row of the answer.
     */
    int query(BaseRequest req, List<String> listResultFields);

    /**
     * Carries the result code and message for the object and session its two IDs name.
     */
    void OnData(long lObjID, String strSessionID, int iResult, String strErrorMsg);

    Map<String, Object> getData(int iIndex, String strSessionID);

    List<Map<String, Object>> getDatas(int iStartIndex, int iEndIndex, String strSessionId);

    int downloadImage(String strURL);

    void setICommonDataAccesser(ICommonDataProcess instance);
}
