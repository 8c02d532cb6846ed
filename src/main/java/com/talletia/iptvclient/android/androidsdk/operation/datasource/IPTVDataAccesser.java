/*
 * Turns a BaseRequest into an HTTP call and delivers the parsed result to a Handler through the
 * worker thread pool. query records the request and result fields and calls requery, which reads
 * the request's configuration, resolves URL, method, body and headers, and sends through
 * DataDownload or a proxy agent. The listener parses the response, logs in again and resends on
 * result code -1001, and queues a MessageData naming this object as the pool's processor.
 * onPoolProcessMessage passes messages to the registered ICommonDataProcess. Only the latest
 * request is held, and destroy, reset and finalize cancel it.
 */
package com.talletia.iptvclient.android.androidsdk.operation.datasource;

import android.os.Handler;
import android.os.Message;

import com.talletia.androidsdk.download.DataDownload;
import com.talletia.androidsdk.download.bean.DataAttribute;
import com.talletia.androidsdk.http.bean.HttpAttribute;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.androidsdk.http.download.IHttpDownloadListener;
import com.talletia.androidsdk.iptvclient.config.RequestConfigParser;
import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;
import com.talletia.iptvclient.android.androidsdk.SDKLoginMgr;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.operation.agent.AgentFactory;
import com.talletia.iptvclient.android.androidsdk.operation.agent.IAgent;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseResponse;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;
import com.talletia.iptvclient.android.androidsdk.operation.common.MessageData;
import com.talletia.iptvclient.android.androidsdk.operation.common.RequestBodyGenerator;
import com.talletia.iptvclient.android.androidsdk.operation.common.ResultParser;
import com.talletia.iptvclient.android.androidsdk.operation.common.ServerDate;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLoginCallback;
import com.talletia.iptvclient.android.androidsdk.operation.login.impl.IPTVLogin;
import com.talletia.iptvclient.android.androidsdk.uiframe.ConfigMgr;
import com.talletia.iptvclient.android.androidsdk.uiframe.WorkerThreadPool;
import com.talletia.iptvclient.android.androidsdk.uiframe.WorkerThreadPoolMsgData;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IPTVDataAccesser implements ICommonDataAccesser, WorkerThreadPool.IWorkerThreadPool {
	private static final String LOG_TAG = IPTVDataAccesser.class
			.getSimpleName();
	private HttpRequestParams httpRequestParams = null;
	/**
	 * Tri-state: -1 until setRawMode is called, then 1 for raw and 0 for parsed; at -1 requery
	 * leaves the configured raw-data setting as it is.
	 */
	private int mbIsRawMode = -1;
	private String mstrErrorCodeKey = null;
	private String mstrErrorMsgKey = null;
	private String mstrNotNullMarkKeyWord = null;
	/**
	 * Request from the last query; setPageNum writes to it, so query must have run before
	 * setPageNum is called.
	 */
	private BaseRequest mReqCurrent = null;
	/**
	 * Fields handed to ResultParser for every 200 response; replaced on each query.
	 */
	private List<String> mListResultFields = null;
	/**
	 * Page size remembered across queries: a request with 0 takes this value, and a request with
	 * its own size, including -1, replaces it.
	 */
	private int miRecordNumPerPage = 10;
	private Handler mHandler = null;
	/**
	 * Receiver of pool messages; stays null until setICommonDataAccesser gets a non-null instance.
	 */
	private ICommonDataProcess m_instanceICommonDataAccesser = null;

	public IPTVDataAccesser(Handler handler) {
		this.mHandler = handler;
	}
    @Override
	public void destroy() {
		// Cancels the latest sent request and forgets it, so a second call does nothing.
		if (null != this.httpRequestParams) {
			DataDownload.getInstance()
					.cancelHttpRequest(this.httpRequestParams);
			this.httpRequestParams = null;
		}
	}
    @Override
	protected void finalize() throws Throwable {
		// Cancels a still-pending request when the accesser is garbage-collected.
		if (null != this.httpRequestParams) {
			DataDownload.getInstance()
					.cancelHttpRequest(this.httpRequestParams);
			this.httpRequestParams = null;
		}
		super.finalize();
	}
    @Override
	public void setResposeHeadFields(List<String> listRspHeadFields) {

	}
    @Override
	public void setRawMode(boolean bIsRawMode) {
		if (bIsRawMode) {
			this.mbIsRawMode = 1;
		} else {
			this.mbIsRawMode = 0;
		}
	}
    @Override
	public boolean getRawMode() {
		// Both getters report true only after setRawMode(true); the initial -1 counts as false.
		return 1 == this.mbIsRawMode;
	}
    @Override
	public boolean isRawMode() {
		return 1 == this.mbIsRawMode;
	}
    @Override
	public void setErrorCodeKey(String strErrorCodeKey) {
		this.mstrErrorCodeKey = strErrorCodeKey;
	}
    @Override
	public void setErrorMsgKey(String strErrorMsgKey) {
		this.mstrErrorMsgKey = strErrorMsgKey;
	}
    @Override
	public void setRequestCodeKey(String strRequestCodeKey) {
	}
    @Override
	public void setErrorCodeOK(int iErrorCodeOK) {
	}
    @Override
	public void addOtherSuccessResultCode(int iResultCode) {
	}
    @Override
	public String getNotNullMarkKeyWord() {
		return this.mstrNotNullMarkKeyWord;
	}
    @Override
	public void setNotNullMarkKeyWord(String strNotNullMarkKeyWord) {
		this.mstrNotNullMarkKeyWord = strNotNullMarkKeyWord;
	}
    @Override
	public void setJBaseDSParamNeedSetFlag(boolean bJBaseDSParamNeedSetFlag) {
	}
    @Override
	public void setGetAllResult(boolean bGetAllResult) {
	}
    @Override
	public void reset() {
		// Same cancellation as destroy; the accesser can be queried again afterwards.
		if (null != this.httpRequestParams) {
			DataDownload.getInstance()
					.cancelHttpRequest(this.httpRequestParams);
			this.httpRequestParams = null;
		}
	}
    @Override
	public void setPageNum(int iPageNum) {
		this.mReqCurrent.setPageNum(iPageNum);
	}

    @Override
	public int requery(BaseRequest request, int iPageNum) {
		// Returns 0 once the request is handed off, -2 when the configuration has no entry for the
		// code, -3 when no URL can be found, and -1 when the proxy is enabled but no agent exists
		// for its type. The result itself arrives later through the listener. Without a request
		// code the message code is used as text, e.g. 1021 becomes "1021".
		int msgCode = request.getMsgCode();
		String requestCode = request.getRequestCode();
		if (null == requestCode) {
			requestCode = Integer.toString(msgCode);
		}
		ClientRequest config = RequestConfigParser.getInstance()
				.getRequestCofig(requestCode);
		if (null == config) {
			LogEx.w(LOG_TAG, "request is not confiured in requestconfig.xml! RequestId:"
					+ requestCode);
			return -2;
		}
		// Only an explicit setRawMode overrides the config's raw-data flag; the error, message and
		// mark keys are written to the config on every call, null included.
		if (0 == this.mbIsRawMode)
			config.setReturnRawData(false);
		else if (1 == this.mbIsRawMode) {
			config.setReturnRawData(true);
		}
		config.setResponseReturnCodeKey(this.mstrErrorCodeKey);
		config.setResponseErrorMsgKey(this.mstrErrorMsgKey);
		config.setResponseMarkFieldKey(this.mstrNotNullMarkKeyWord);
		DataAttribute attr = new DataAttribute();
		// Requests with the same merge mode and server URL share a unique key, e.g. mode 1 and URL
		// U give "1-U".
		String uniqueKey = config.getMergeMode() + "-"
				+ config.getServerUrl();
		attr.setMergeMode(config.getMergeMode());
		attr.setConcurrentNum(config.getConcurrentNum());
		attr.setUniqueKey(uniqueKey);
		HttpAttribute httpAttr = new HttpAttribute();
		// Config timeouts are in seconds and converted to milliseconds, e.g. 5 becomes 5000; zero
		// or a negative value leaves the HttpAttribute default.
		if (0 < config.getConnectTimeout()) {
			httpAttr.setConnectTimeout(config.getConnectTimeout() * 1000);
		}
		if (0 < config.getSocketTimeout()) {
			httpAttr.setSocketTimeout(config.getSocketTimeout() * 1000);
		}
		Map<String, String> paramMap = request.getRequestParamsMap();
		String url = null;
		if (null != paramMap) {
			// A non-empty ServerUrl parameter overrides the configured URL.
			String serverUrl = paramMap.get("ServerUrl");
			if ((null != serverUrl) && (!"".equals(serverUrl))) {
				url = serverUrl;
			}

			String charset = paramMap.get("HTTP.charset");
		}
		// The configured URL is used only when the parameters give none.
		if (null == url) {
			url = config.getServerUrl();
			if ((null == url) || ("".equals(url))) {
				LogEx.w(LOG_TAG, "ServerUrl is not confiured in requestconfig.xml! RequestId:"
						+ requestCode);
				return -3;
			}
			LogEx.d(LOG_TAG, "RequestId:" + requestCode + " " + "ServerUrl:" + url);
		}
		// Fill the address placeholder from the request, the login server or the home page
		if (-1 != url.indexOf("{ipadd:port}")) {
			// Built from requestIP and requestPort: IP only gives "ip", port only gives ":port",
			// both give "ip:port".
			String serverAddr = "";
			if (null != paramMap) {
				String serverip = paramMap.get("requestIP");
				if (null != serverip) {
					serverAddr = serverip;
				}
				String serverport = paramMap.get("requestPort");
				if (null != serverport) {
					serverAddr = serverAddr + ":" + serverport;
				}
			}

			LogEx.d(LOG_TAG, "serverAddr is 1: " + serverAddr);
			// With no address from the request the login server address is used; with only a port,
			// that address is put in front of it.
			if ("".equals(serverAddr)) {
				String serverip = SDKLoginMgr.getInstance()
						.getSerIpAddress();
				if (null != serverip)
					serverAddr = serverip;
			} else {
				if (serverAddr.startsWith(":")) {
					String serverip = SDKLoginMgr.getInstance()
							.getSerIpAddress();
					if (null != serverip)
						serverAddr = serverip + serverAddr;
				}
			}
			// With still no host or no port, the home page host and the EPG port fill the gaps. For example,
			// ":8080" becomes "H:8080", and "H" becomes "H:" plus the EPG port. If the home page
			// is null the address is used as it stands, possibly empty.
			if ((-1 == serverAddr.indexOf(":")) || serverAddr.startsWith(":")) {
				URL uri = SDKLoginMgr.getInstance().getHomePage();
				if (null != uri) {
					String host = uri.getHost();
					if ("".equals(serverAddr))
						serverAddr = host
								+ ":"
								+ SDKLoginMgr.getInstance()
										.getEPGPort();
					else if (serverAddr.startsWith(":"))
						serverAddr = host + serverAddr;
					else if (-1 == serverAddr.indexOf(":")) {
						serverAddr = serverAddr
								+ ":"
								+ SDKLoginMgr.getInstance()
										.getEPGPort();
					}
				}
			}
			// If every source is missing, the placeholder is replaced by an empty string.
			url = url.replace("{ipadd:port}", serverAddr);
		}
		// The frame value comes from the request parameters or else the user info StypeUrl. With a
		// proxy it stays in the URL and is stored as a parameter; otherwise it is substituted.
		// With no parameter map the URL is left untouched.
		if (-1 != url.indexOf("{frame}")) {
			String frame = null;
			if (null != paramMap) {
				frame = paramMap.get("{frame}");
			}
			if (null == frame) {
				frame = SDKLoginMgr.getInstance().getUserInfo("StypeUrl");
			}
			if ((null != frame) && (null != paramMap)) {
				if (ConfigMgr.isProxyEnable())
					paramMap.put("{frame}", frame);
				else {
					url = url.replace("{frame}", frame);
				}
			}
		}
		// Method names are matched case-insensitively by substring, so "HTTP_POST" gives Post; a
		// value holding neither word is kept lower-cased, and a missing one means Get.
		String requestMethod = config.getRequestMethod();
		if (null == requestMethod) {
			requestMethod = "Get";
		} else {
			requestMethod = requestMethod.toLowerCase();
			if (-1 != requestMethod.indexOf("post")) {
				requestMethod = "Post";
			} else if (-1 != requestMethod.indexOf("get")) {
				requestMethod = "Get";
			}
		}
		// The page number is written only when the parameters already contain the configured page
		// key and iPageNum is positive.
		if ((null != paramMap)
				&& (paramMap.containsKey(config.getRequestPageNoKey()))
				&& (0 < iPageNum)) {
			paramMap.put(config.getRequestPageNoKey(),
					Integer.toString(iPageNum));
		}
		// A generated body makes the call a Post carrying only that body; otherwise the parameters
		// become name-value pairs.
		String body = RequestBodyGenerator.generateBody(config,
				paramMap);
		HttpRequest req;
		if (body == null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (null != paramMap) {
				for (String key : paramMap.keySet()) {
					// HttpPostBody or requestData becomes the body rather than a parameter; if
					// both are present the one iterated last wins, and either forces Post.
					if (("HttpPostBody".equals(key))
							|| ("requestData".equals(key))) {
						body = (String) paramMap.get(key);
					} else {
						// Control keys are left out of the parameters; requestIP and {frame} are
						// kept only when the proxy is enabled.
						if (("".equalsIgnoreCase(key))
								|| ("requestID".equalsIgnoreCase(key))
								|| (("requestIP".equalsIgnoreCase(key)) && !ConfigMgr
										.isProxyEnable())
								|| ("ServerUrl".equalsIgnoreCase(key))
								|| ("IsReturnRawData".equalsIgnoreCase(key))
								|| (("requestMethod".equalsIgnoreCase(key)))
								|| (("{frame}".equalsIgnoreCase(key)) && !ConfigMgr
										.isProxyEnable())
								|| ("HTTP.charset".equalsIgnoreCase(key))) {
							continue;
						}

						NameValuePair nvp = new BasicNameValuePair(key,
								(String) paramMap.get(key));

						params.add(nvp);
					}
				}
			}

			if (null != body) {
				LogEx.d(LOG_TAG, "Post body:" + body);
				requestMethod = "Post";
			}
			req = new HttpRequest(requestMethod, url, params, body);
		} else {
			LogEx.d(LOG_TAG, "Post body:" + body);
			requestMethod = "Post";
			req = new HttpRequest(requestMethod, url, body);
		}
		// Caller headers are copied onto the HTTP request; a charset header also sets the response
		// charset in onData.
		if (null != request.getHeaderMap()) {
			Map<String, String> headerMap = request.getHeaderMap();
			for (String key : headerMap.keySet()) {
				req.addHeader(key, (String) headerMap.get(key));
			}
		}

		req.setExtra(request);
		// Replaces any earlier request without canceling it, so destroy or reset reach only the
		// latest one.
		this.httpRequestParams = new HttpRequestParams(attr, httpAttr, req,
				new IHttpDownloadListener() {
					@Override
					public void onCancel(HttpRequest datareq,
							HttpResponse datarsp) {
						LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
					}

					@Override
					public void onData(HttpRequest datareq,
							HttpResponse datarsp) {
						// Each path that is not canceled ends with one MessageData posted for the
						// handler, except the -1001 path, which leaves reporting to the login
						// callbacks.
						if (null == datareq) {
							LogEx.e(LOG_TAG, "HttpRequest is null");
							return;
						}
						if (datareq.isCanceled()) {
							LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
							return;
						}
						BaseResponse response = new BaseResponse();
						// A missing response, also used for transport errors, yields result code
						// 4.
						if (null == datarsp) {
							response.setResultCode(4);
							response.setErrorMsg("HttpResponse is null");
						} else {
							LogEx.i(LOG_TAG,
									("Request " + datareq.getUrl()
											+ " response code:" + datarsp
											.getStatusCode()));
							if (200 == datarsp.getStatusCode()) {
								// For EPG data, or when no source is configured, the server's Date
								// header updates the server time offset.
								String dataFrom = config.getDataFrom();
								if ((null == dataFrom)
										|| ("epg".equals(dataFrom))) {
									Map<String, String> headerMap = datarsp
											.getHeaderMap();
									if (null != headerMap) {
										String epgTime = (String) headerMap
												.get("Date");
										if (null != epgTime) {
											ServerDate.setEpgTimeOffset(epgTime);
										}
									}
								}
						        if (null != request.getHeaderMap()) {
									Map<String, String> headerMap = request.getHeaderMap();
									for (String key : headerMap.keySet()) {
										if (StringUtil.isSameString(key, "charset")){
											datarsp.setCharset(headerMap.get(key));
										}
									}
								}
								LogEx.d(LOG_TAG,
										("Request " + datareq.getUrl()
												+ " response body:" + datarsp
												.getBody()));
								// On a 200 the response becomes whatever ResultParser builds from
								// the body, the stored result fields and the config.
								response = ResultParser.parseResult(
										datarsp.getBody(),
										IPTVDataAccesser.this.mListResultFields,
										config);
								if ((null == dataFrom)
										|| ("epg".equals(dataFrom))) {
									int resultCode = response
											.getResultCode();
									// Session expired: log in again, then resend the request
									if (-1001 == resultCode) {
										// Captured so the login callbacks can report the old
										// response or resend the same HttpRequest with this
										// listener.
										final BaseResponse rsp = response;
										final IHttpDownloadListener listener = this;
										((IPTVLogin) SDKLoginMgr.getInstance()
												.getLoginImpl())
												.relogin(new IIPTVLoginCallback() {
													@Override
													public void onNotify(
															int type,
															long msgData1,
															String msgData2) {
													}

													@Override
													public void onLogout(
															int errorCode,
															String reason) {
													}

													@Override
													public void onLoginSuccess() {
														// The resend reuses the original attributes and
														// request over the same route as the first send, so
														// its result comes back through this listener again.
														if (ConfigMgr
																.isProxyEnable()) {
															IAgent agent = AgentFactory
																	.getAgent(ConfigMgr
																			.getProxyType());
															if (null != agent)
																agent.send(
																		config,
																		new HttpRequestParams(attr, httpAttr, datareq, listener));
														} else {
															DataDownload
																	.getInstance()
																	.sendHttpRequest(
																			new HttpRequestParams(attr, httpAttr, datareq, listener));
														}
													}
													@Override
													public void onLoginFailed(
															long errorCode,
															String reason) {
														// A failed relogin reports the original -1001
														// response; no response head data is added on this
														// path.
														Message msgUIMessage = IPTVDataAccesser.this.mHandler
																.obtainMessage();
														MessageData dataMsg = new MessageData();
														dataMsg.setRequest(request);
														dataMsg.setResponse(rsp);
														dataMsg.setSessionCode(request.getSessionId());
														msgUIMessage.obj = dataMsg;
														WorkerThreadPoolMsgData workerMsgData = new WorkerThreadPoolMsgData();
														workerMsgData.setHandlerInUI(IPTVDataAccesser.this.mHandler);
														workerMsgData.setInstanceIWorkderThreadPool(IPTVDataAccesser.this);
														workerMsgData.setMessage(msgUIMessage);
														WorkerThreadPool
																.getInstance()
																.addMsgData(
																		workerMsgData);
														LogEx.d(LOG_TAG,
																"add to worker thread list.");
													}

													@Override
													public void onError(
															int msgId,
															long errorCode,
															String reason) {
														// Errors during relogin report the -1001 response
														// unless the request was canceled meanwhile.
														if (datareq
																.isCanceled()) {
															LogEx.d(LOG_TAG,
																	"HttpRequest canceled:"
																			+ String.valueOf(datareq));
														} else {
															Message msgUIMessage = IPTVDataAccesser.this.mHandler
																	.obtainMessage();
															MessageData dataMsg = new MessageData();
															dataMsg.setRequest(request);
															dataMsg.setResponse(rsp);
															dataMsg.setSessionCode(request.getSessionId());
															msgUIMessage.obj = dataMsg;
															WorkerThreadPoolMsgData workerMsgData = new WorkerThreadPoolMsgData();
															workerMsgData.setHandlerInUI(IPTVDataAccesser.this.mHandler);
															workerMsgData
																	.setInstanceIWorkderThreadPool(IPTVDataAccesser.this);
															workerMsgData
																	.setMessage(msgUIMessage);
															WorkerThreadPool
																	.getInstance()
																	.addMsgData(
																			workerMsgData);
															LogEx.d(LOG_TAG,
																	"add to worker thread list.");
														}
													}

													@Override
													public void onCancel() {
													}
												});
										// Returning here skips the normal posting below; the login
										// callbacks report the result instead.
										return;
									}
								}
							} else if (206 == datarsp.getStatusCode()) {
								List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
								Map<String, Object> listResponseMap = new HashMap<String, Object>();
								listResponseMap.put("RawData",
										datarsp.getBody());
								listData.add(listResponseMap);

								response.setResultCode(206);
								response.setResponseDataList(listData);
							} else {
								// Any other status becomes the result code, e.g. 404, with no
								// data.
								response.setResultCode(datarsp.getStatusCode());
							}
						}
						// Cancellation is checked again because it may have happened while the
						// body was parsed.
						if (datareq.isCanceled()) {
							LogEx.d(LOG_TAG,
									"HttpRequest canceled:" + datareq);
						} else {
							// Response headers are copied into the response's head data before
							// posting.
							if (null != datarsp) {
								Map<String, String> headerMap = datarsp
										.getHeaderMap();
								Map<String, Object> rspHeaderData = new HashMap<String, Object>();
								if (null != headerMap) {
									for (Map.Entry<String, String> entry : headerMap
											.entrySet())
										rspHeaderData.put(entry.getKey(),
												(String) entry.getValue());
								}

								response.setResponseHeadData(rspHeaderData);
							}
							// The handler supplies the Message, but the worker pool receives it,
							// with this accesser set as its processor.
							Message msgUIMessage = IPTVDataAccesser.this.mHandler
									.obtainMessage();
							MessageData dataMsg = new MessageData();
							dataMsg.setRequest(request);
							dataMsg.setResponse(response);
							dataMsg.setSessionCode(request.getSessionId());
							msgUIMessage.obj = dataMsg;
							WorkerThreadPoolMsgData workerMsgData = new WorkerThreadPoolMsgData();
							workerMsgData
									.setHandlerInUI(IPTVDataAccesser.this.mHandler);
							workerMsgData
									.setInstanceIWorkderThreadPool(IPTVDataAccesser.this);
							workerMsgData.setMessage(msgUIMessage);
							WorkerThreadPool.getInstance().addMsgData(
									workerMsgData);
							LogEx.d(LOG_TAG, "add to worker thread list.");
						}
					}
					// A transport failure is answered as a missing response (result code 4).
					@Override
					public void onError(Exception e) {
						LogEx.exception(e);
						onData(req, null);
					}
				});
		if (ConfigMgr.isProxyEnable()) {
			IAgent agent = AgentFactory.getAgent(ConfigMgr
					.getProxyType());
			if (null != agent)
				agent.send(config, this.httpRequestParams);
			else {
				return -1;
			}
		} else {
			DataDownload.getInstance()
					.sendHttpRequest(this.httpRequestParams);
		}

		return 0;
	}

    @Override
	public int query(BaseRequest req, List<String> listResultFields) {
		LogEx.d(LOG_TAG, "Test query: " + req.getMsgCode());
		this.mReqCurrent = req;
		this.mListResultFields = listResultFields;
		if (!req.isValidateReq()) {
			LogEx.w(LOG_TAG, "Invalid req.");
			return ErrCode.getErrCode(0, 2);
		}
		if ((null == listResultFields) || (0 >= listResultFields.size())) {
			LogEx.w(LOG_TAG, "listResultFields is null");
		}
		LogEx.d(LOG_TAG, "req=" + req + ",listResultFields=" + listResultFields);
		LogEx.d(LOG_TAG, "msgCode=" + req.getMsgCode());

		// A request with 0 records per page takes the remembered size, 10 at first.
		if (0 == req.getRecordNumPerPage())
			req.setRecordNumPerPage(this.miRecordNumPerPage);
		else if (-1 == req.getRecordNumPerPage())
			this.miRecordNumPerPage = -1;
		else {
			this.miRecordNumPerPage = req.getRecordNumPerPage();
		}

		if (0 == req.getPageNum())
			return requery(req, 1);
		return requery(req, req.getPageNum());
	}

    @Override
	public void OnData(long lObjID, String strSessionID, int iResult,
			String strErrorMsg) {
	}

    @Override
	public Map<String, Object> getData(int iIndex, String strSessionID) {
		return null;
	}

    @Override
	public List<Map<String, Object>> getDatas(int iStartIndex, int iEndIndex,
			String strSessionId) {
		return null;
	}
    @Override
	public int downloadImage(String strURL) {
		return 0;
	}
    @Override
	public void setICommonDataAccesser(ICommonDataProcess instance) {
		// A null instance is ignored, keeping the earlier receiver.
		if (instance != null)
			this.m_instanceICommonDataAccesser = instance;
	}
    @Override
	public Object onPoolProcessMessage(Message msg) {
		LogEx.d(LOG_TAG,"onProcessMessage begin");
		if (m_instanceICommonDataAccesser != null) {
			return m_instanceICommonDataAccesser.ProcessRspMsg(msg);
		}else{
			LogEx.d(LOG_TAG,"onProcessMessage end");
		}
		return null;
	}
}
