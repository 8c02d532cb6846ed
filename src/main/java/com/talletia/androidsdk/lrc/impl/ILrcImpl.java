/*
 * Builds lyric, artist, cover and song-search requests against two fixed HTTP services and passes
 * the reply text back asynchronously through an ILrcInterfaceCallBack. Each public method checks
 * its argument and reports a bad one through onFailure. Otherwise it builds an HttpRequest whose
 * method string is "Get" or "Post". sendHttpRequest dispatches on that exact string to get or
 * post, which run the call on OkHttp and return the trimmed body. The one shared instance keeps a
 * charset and a content type that request headers can overwrite, and every later request reuses
 * the last values set.
 */
package com.talletia.androidsdk.lrc.impl;

import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * lrc接口具体实现类
 * 
 */
public class ILrcImpl implements ILrcInterface 
{
	private static final String STR_TAG = ILrcImpl.class.getSimpleName(); // 日志打印tag

	/**
	 * Created by the first getInstance call; the private constructor leaves getInstance as the
	 * only way to obtain an instance.
	 */
	private static ILrcImpl mInstance = null; // 外部获取该单实例

	/**
	 * The first four bases end in a slash so that an id or name can be appended as a path segment,
	 * e.g. song "abc" gives .../api/lyric/abc.
	 */
	private static final String STR_GETLRCINFO_REQUEST_URL = "http://gecimi.com/api/lyric/";
	private static final String STR_GETARTISTINFO_REQUEST_URL = "http://gecimi.com/api/artist/";
	private static final String STR_GETLRCURL_REQUEST_URL = "http://gecimi.com/api/lrc/";
	private static final String STR_GETALBUMURL_REQUEST_URL = "http://gecimi.com/api/cover/";
	/**
	 * Searched with a POST form body rather than path segments.
	 */
	private static final String STR_SEARCHLRCINFO_2_MUSIC163_REQUEST_URL = "http://music.163.com/api/search/pc";
	private static final String STR_GETLRCURL_2_MUSIC163_REQUEST_URL = "http://music.163.com/api/song/lyric/";

	/**
	 * Charset handed to HttpDownloadHelper.encodeURL; setEncode or a "charset" request header
	 * replaces it, and the new value stays for all later calls on the singleton.
	 */
	private String mstrEncode = "UTF-8";
	/**
	 * Media type for POST bodies; a request's "Content-Type" header replaces it and the
	 * replacement is kept for later posts.
	 */
	private String mstrContentType = "application/json; charset=";
	
	/**
	 * 构造方法，初始化
	 */
	private ILrcImpl()
	{
		LogEx.w(STR_TAG,"start.");
	}

	public static ILrcImpl getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ILrcImpl();
		}
		return mInstance;
	}
	
	@Override
	public void getLrcInfo(String song, ILrcInterfaceCallBack callback)
	{
		// 如果歌曲名为空则参数错误，直接返回
		if (StringUtil.isEmptyString(song))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				// Code "2" means a bad argument; transport failures and non-2xx replies in get and
				// post report "-1" instead.
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		// 拼接请求的url
		String url = STR_GETLRCINFO_REQUEST_URL + song;
		LogEx.w(STR_TAG,"url = " + url);
		// The method string must be exactly "Get" or "Post", because sendHttpRequest compares
		// case-sensitively and only logs anything else.
		HttpRequest req = new HttpRequest("Get", url);
		sendHttpRequest(req, callback);

	}

	@Override
	public void getLrcInfo(String song, String artist, ILrcInterfaceCallBack callback)
	{
		// 如果歌曲名和歌手名为空则参数错误，直接返回
		if (StringUtil.isEmptyString(song) || StringUtil.isEmptyString(artist))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		// 拼接请求的url
		String url = STR_GETLRCINFO_REQUEST_URL + song + "/" + artist;
		LogEx.w(STR_TAG,"url = " + url);
		HttpRequest req = new HttpRequest("Get", url);
		sendHttpRequest(req, callback);

	}

	@Override
	public void getLrc(String lrcurl, ILrcInterfaceCallBack callback)
	{
		// 如果lrcurl为空则参数错误，直接返回
		if (StringUtil.isEmptyString(lrcurl))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		LogEx.w(STR_TAG,"lrcurl = " + lrcurl);
		// The caller's string is used as the whole URL, with no base prefix.
		HttpRequest req = new HttpRequest("Get", lrcurl);
		sendHttpRequest(req, callback);

	}

	@Override
	public void getArtistInfo(String artistid, ILrcInterfaceCallBack callback)
	{
		// 如果歌手id为空则参数错误，直接返回
		if (StringUtil.isEmptyString(artistid))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		// 拼接请求的url
		String url = STR_GETARTISTINFO_REQUEST_URL + artistid;
		LogEx.w(STR_TAG,"url = " + url);
		HttpRequest req = new HttpRequest("Get", url);
		sendHttpRequest(req, callback);

	}

	@Override
	public void getLrcURL(String songid, ILrcInterfaceCallBack callback)
	{
		// 如果lrc的id为空则参数错误，直接返回
		if (StringUtil.isEmptyString(songid))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		// 拼接请求的url
		String url = STR_GETLRCURL_REQUEST_URL + songid;
		LogEx.w(STR_TAG,"url = " + url);
		HttpRequest req = new HttpRequest("Get", url);
		sendHttpRequest(req, callback);

	}

	@Override
	public void getAlbumURL(String albumid, ILrcInterfaceCallBack callback)
	{
		// 如果jpg的id为空则参数错误，直接返回
		if (StringUtil.isEmptyString(albumid))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		// 拼接请求的url
		String url = STR_GETALBUMURL_REQUEST_URL + albumid;
		LogEx.w(STR_TAG,"url = " + url);
		HttpRequest req = new HttpRequest("Get", url);
		sendHttpRequest(req, callback);

	}

	@Override
	public void searchLrcInfo2Music163(String song,
			ILrcInterfaceCallBack callback)
	{

		if (StringUtil.isEmptyString(song))
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}

		// 拼接请求的url
		String url = STR_SEARCHLRCINFO_2_MUSIC163_REQUEST_URL;
		LogEx.w(STR_TAG,"url = " + url);

		try
		{
			// Encoded here because the name goes into a form body; the catch only prints the
			// trace, so the raw name would be sent instead.
			song = URLEncoder.encode(song, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Example body for song "hi": "s=hi&offset=0&limit=10&type=1", asking for at most 10
		// results from the first.
		StringBuffer body = new StringBuffer();
		body.append("s=");
		body.append(song);
		body.append("&offset=0");
		body.append("&limit=10");
		body.append("&type=1");

		HttpRequest req = new HttpRequest("Post", url, body.toString());
		// post copies this header into mstrContentType, so later posts without their own
		// Content-Type keep the form-encoded type.
		req.addHeader("Content-Type", "application/x-www-form-urlencoded");
		sendHttpRequest(req, callback);
	}

	@Override
	public void getLrc2Music163(long songid, ILrcInterfaceCallBack callback)
	{
		// Zero and negative ids are rejected with the same code 2 as empty strings.
		if (0 >= songid)
		{
			LogEx.w(STR_TAG,"param invalid");
			if (callback != null)
			{
				callback.onFailure(String.valueOf(2), "param invalid.");
			}
			return;
		}
		// Song id 42 gives .../api/song/lyric/?id=42&lv=-1&kv=-1&tv=-1.
		StringBuffer sb = new StringBuffer(STR_GETLRCURL_2_MUSIC163_REQUEST_URL);
		sb.append("?");
		sb.append("id=");
		sb.append(songid);
		sb.append("&lv=-1");
		sb.append("&kv=-1");
		sb.append("&tv=-1");

		// 拼接请求的url
		String url = sb.toString();
		LogEx.w(STR_TAG,"url = " + url);

		HttpRequest req = new HttpRequest("Get", url);
		sendHttpRequest(req, callback);
	}

	public String getEncode()
	{
		return mstrEncode;
	}

	/**
	 * Takes effect for the next get or post, unless that request carries its own "charset" header.
	 */
	public void setEncode(String mstrEncode)
	{
		this.mstrEncode = mstrEncode;
	}
	
	/** HTTP请求发送
	 *@param req HTTP请求构造
	 *@param callback 请求回调函数
	 */
	private void sendHttpRequest(HttpRequest req, ILrcInterfaceCallBack callback)
	{
		// On a null request, an empty method or an unknown method the code only logs, and the
		// callback is never called.
		if (req == null)
		{
			LogEx.w(STR_TAG, "HttpRequest is null!");
			return;
		}
		String method = req.getMethod();
		if(method == null || "".equals(method))
		{
			LogEx.w(STR_TAG, "HttpRequest method is null!");
			return;
		}
            
		if("Get".equals(method))
		{
			get(req, callback);
		}
		else if ("Post".equals(method))
		{
			post(req, callback);
		}
		else
		{
			LogEx.w(STR_TAG, "HttpRequest method unknow:" + method);
		}
	}
	
	/**
	 *@Title get
	 *@Description  Get Method
	 *@param req  http请求构造
	 *@param callback 请求执行回调函数
	 */
	private void get(HttpRequest req, ILrcInterfaceCallBack callback)
	{
		Map<String, String> headerMap = req.getHeaderMap();
		if (headerMap != null && !StringUtil.isEmptyString(headerMap.get("charset")))
		{
			// Writes the shared field, so this charset is also used by later requests that have no
			// header.
			mstrEncode = headerMap.get("charset");
		}
		LogEx.w(STR_TAG, "mstrEncode = " + mstrEncode);
		String url = req.getUrl();
		if (StringUtil.isEmptyString(url))
		{
			LogEx.w(STR_TAG, "url is null!");
			return;
		}
		// The URL is encoded with whatever charset is current at this moment.
		String encodeurl = HttpDownloadHelper.encodeURL(url, mstrEncode);
		LogEx.w(STR_TAG, "encodeurl = " + encodeurl);

		// A new client is built for each request.
		OkHttpClient okhttpclient = new OkHttpClient();
		Request request = new Request.Builder().url(encodeurl).build();
		// enqueue returns at once; OkHttp calls these methods later on its own worker thread, not
		// on the caller's thread.
		okhttpclient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onResponse(Call call, Response response)
					throws IOException
			{
				LogEx.w(STR_TAG, "onResponse back");
				// For a non-2xx status the body is closed unread, and the status code goes into
				// the error text with code "-1".
				if (!response.isSuccessful())
				{
					response.close();
					callback.onFailure("-1", "response statuscode = " + response.code());
					return;
				}
				// The body is read whole and trimmed, so a successful reply containing only
				// whitespace arrives as "".
				String mContent = response.body().string().trim();
				LogEx.w(STR_TAG, "mContent = " + mContent);
				callback.onSuccess(mContent);
			}

			@Override
			public void onFailure(Call call, IOException e)
			{
				LogEx.w(STR_TAG, "onFailure back, errmsg: " + e.toString());
				// Connection, timeout and other I/O errors arrive here, with the exception text as
				// the message.
				callback.onFailure("-1", e.toString());
			}
		});
	}
	
	
	/**
	 *@Title post
	 *@Description  Post Method
	 *@param req  http请求构造
	 *@param callback 请求执行回调函数
	 */
	private void post(HttpRequest req, ILrcInterfaceCallBack callback)
	{
		Map<String, String> headerMap = req.getHeaderMap();
		if (headerMap != null)
		{
			// Both header checks write the shared fields before the URL check, so they change
			// state even when the request is then dropped for an empty URL.
			if (!StringUtil.isEmptyString(headerMap.get("Content-Type")))
			{
				this.mstrContentType = headerMap.get("Content-Type");

			}
			if (!StringUtil.isEmptyString(headerMap.get("charset")))
			{
				this.mstrEncode = headerMap.get("charset");

			}
		}
		LogEx.w(STR_TAG, "mstrContentType = " + mstrContentType
				+ "; mstrEncode = " + mstrEncode);

		String url = req.getUrl();
		if (StringUtil.isEmptyString(url))
		{
			LogEx.w(STR_TAG, "url is null!");
			return;
		}

		String encodeurl = HttpDownloadHelper.encodeURL(url, this.mstrEncode);
		LogEx.w(STR_TAG, "encodeurl = " + encodeurl);

		// The resulting media type also decides the charset OkHttp uses to turn the body string
		// into bytes.
		MediaType JSON = MediaType.parse(this.mstrContentType);
		OkHttpClient okhttpclient = new OkHttpClient();
		RequestBody reqbody = RequestBody.create(JSON, req.getBody());
		Request request = new Request.Builder().url(encodeurl).post(reqbody).build();
		okhttpclient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onResponse(Call call, Response response)
					throws IOException
			{
				LogEx.w(STR_TAG, "onResponse back");
				if (!response.isSuccessful())
				{
					response.close();
					callback.onFailure("-1", "response statuscode = " + response.code());
					return;
				}
				String content = response.body().string().trim();
				LogEx.w(STR_TAG, "content is: " + content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(Call call, IOException e)
			{
				LogEx.w(STR_TAG, "onFailure back, errmsg: " + e.toString());
				callback.onFailure("-1", e.toString());
			}
		});
	}

}
