/*
 * Two static helpers run OkHttp calls asynchronously and report their results to the caller as
 * Handler messages. getJsonforGET sends a GET request, and its response callback, failure callback
 * and a Timer race one another. A shared AtomicBoolean lets only the first of them post a message:
 * handlerWhat with the body on success, or -handlerWhat on failure or timeout. downLoadFile
 * streams a response body into a file, posts progress at most about once a second, and ends with
 * DOWNLOAD_OVER or DOWNLOAD_FAIL.
 */
package com.talletia.updateofapp.netutil;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.updateofapp.UpdateConstants;
import com.talletia.updateofapp.been.DownloadInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
	
	private static final String TAG = "OkHttpUtil";
	public static void getJsonforGET( String url ,final Handler handler,final int handlerWhat,final int handlerArg1,final int handlerArg2,long delay) {
		// Zero is rejected because failures are reported as -handlerWhat, and -0 could not be told
		// apart from success.
		if (handlerWhat == 0){
			
			LogEx.e(TAG, "handlerWhat is  0 ");
			return;
		}
		
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
		.build();
		// The timer is created first so that the bad-URL path below can cancel it.
		final Timer timer = new Timer();
		final AtomicBoolean finished = new AtomicBoolean(false);
		Request request = null;
		try {
			LogEx.i(TAG, "url : " + url);
			// A malformed URL makes the builder throw IllegalArgumentException, which is reported
			// at once as -handlerWhat with no obj.
			request = new Request.Builder().url(url).build();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			timer.cancel();
			Message msg = handler.obtainMessage(-handlerWhat);
			handler.sendMessage(msg);
			return;
		}
		Log.e(TAG,"开始进行http请求");
		final Call okCall = okHttpClient.newCall(request);
		okCall.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response res) throws IOException {
				try {
					// A call cancelled by the timer has already been reported as a timeout, so its
					// late response is ignored.
					if (!call.isCanceled()){
						String jsonStr = res.body().string();
				    	LogEx.w(TAG, "code = " +res.code() + ";jsonStr = " + jsonStr);
						if (finished.compareAndSet(false, true)) {
					    	// arg2 carries the HTTP status and obj the body; a 404 still arrives
					    	// as handlerWhat with arg2 404, so the receiver must check arg2.
					    	Message msg = handler.obtainMessage(handlerWhat,handlerArg1, res.code(), jsonStr);
							handler.sendMessage(msg);
							timer.cancel();
						}
					}
				} finally {
					// The response is closed on every path, including when this callback loses the
					// race.
					res.close();
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if (!call.isCanceled() && finished.compareAndSet(false, true)){
					LogEx.w(TAG, "onResponse 获取数据失败前" + e.getMessage());
					Message msg = handler.obtainMessage(-handlerWhat, e.getMessage());
					handler.sendMessage(msg);
					timer.cancel();
					LogEx.w(TAG, "onResponse 获取数据失败后");
				}
			}
		});
		
		// With a delay of 5000, if neither callback has set the flag after 5 s, this posts
		// -handlerWhat and cancels the call; the cancelled call's callbacks then see isCanceled
		// and do nothing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!finished.compareAndSet(false, true)) {
					return;
				}
				LogEx.w(TAG, "timer 执行前");
				Message msg = handler.obtainMessage(-handlerWhat);
				handler.sendMessage(msg);
				okCall.cancel();
				timer.cancel();
				LogEx.w(TAG, "timer 执行前");
			}
		}, delay);
	}
	
	

	public static void downLoadFile(final String url, final String destFileDir,final String fileName,final Handler handler){
		OkHttpClient okHttpClient = new OkHttpClient();
		LogEx.i(TAG, "url : " + url);
		final Request request = new Request.Builder().url(url).build();
		final Call call = okHttpClient.newCall(request);
		// A single DownloadInfoBean per download is filled in and passed in every message, so
		// receivers all hold the same object while its read length keeps changing.
		call.enqueue(new Callback() {
			//创建文件下载信息实体类
			DownloadInfoBean infoBean = new DownloadInfoBean();

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream in = null;
				byte[] buf = new byte[1024*1024];	
				int len = 0;
				FileOutputStream fos = null;
				long total = 0;
				long currentTime = 0;
				try {
					in = response.body().byteStream();
					infoBean.setDownloadUrl(url);
					infoBean.setLocalPath(destFileDir);
					infoBean.setFileName(fileName);
					// A non-2xx status posts DOWNLOAD_FAIL before any file is created, and the
					// finally block still closes the stream.
					if (!response.isSuccessful()) {
						LogEx.e(TAG, "download failed, code = " + response.code());
						Message msg = handler.obtainMessage(UpdateConstants.DOWNLOAD_FAIL, infoBean);
						handler.sendMessage(msg);
						return;
					}
					//获取文件大小
					infoBean.setContentLength(response.body().contentLength());
					// If the directory cannot be made, the FileOutputStream constructor throws
					// FileNotFoundException, which the IOException catch reports as DOWNLOAD_FAIL.
					File dir = new File(destFileDir);
					if(!dir.exists()){
						dir.mkdirs();
					}
					File file = new File(dir, fileName);
					// Any existing file with this name is truncated and overwritten.
					fos = new FileOutputStream(file);
					currentTime = System.currentTimeMillis();
					while ((len = in.read(buf)) != -1) {
						fos.write(buf, 0, len);
						total += len;
						//设置已经下载的文件大小
						infoBean.setReadLeagth(total);
						long currentTime2 = System.currentTimeMillis();
						//超过一秒通知界面更新一次UI
						if(currentTime2 - currentTime > 1000){
							// With reads at 300, 900 and 1200 ms after the start, only the one at
							// 1200 posts progress, and the baseline then moves to 1200.
							currentTime = currentTime2;
							Message msg = handler.obtainMessage(UpdateConstants.DOWNLOAD_READING, infoBean);
				    		handler.sendMessage(msg);
						}
					}
					fos.flush();
					// DOWNLOAD_OVER is sent only after the whole body has been read and flushed;
					// an IOException partway through leaves a partial file behind.
					Message msg = handler.obtainMessage(UpdateConstants.DOWNLOAD_OVER, infoBean);
		    		handler.sendMessage(msg);
					LogEx.i(TAG, "下载完成");
				} catch (IOException e) {
					e.printStackTrace();
					LogEx.e(TAG, "下载中断");
					Message msg = handler.obtainMessage(UpdateConstants.DOWNLOAD_FAIL, infoBean);
		    		handler.sendMessage(msg);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
					}
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				LogEx.e(TAG, "onFailure downLoadFile fail");
				// Only the URL is filled in here, because onResponse never ran to set the path and
				// name.
				infoBean.setDownloadUrl(url);
				Message msg = handler.obtainMessage(UpdateConstants.DOWNLOAD_FAIL, infoBean);
	    		handler.sendMessage(msg);
			}
		});
	}

}
