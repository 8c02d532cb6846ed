/*
 * Fetches, caches and displays time-stamped lyrics for a song, and drives an LrcView's playback
 * sync. startLrc first cleans the song name in the request and tries a cached .lrc file under the
 * external-storage LRC directory. Failing that, it searches a remote song list through ILrcImpl,
 * picks the candidate with the closest duration, and downloads its lyric text. Each
 * '[mm:ss.xx]text' line becomes a sorted Lrc entry in mlstLrc and is loaded into the view, and
 * downloads are written back to the cache on an AsyncTask that trims the oldest files at a size
 * cap. Views sit in a static map keyed by the constructor's tag; mstrCurReqLrcTag drops late
 * replies from older requests, and a Handler loop calls ILrcSyncCallBack every 100 ms while lyrics
 * play.
 */
package com.talletia.androidsdk.lrc;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talletia.androidsdk.lrc.bean.AlbumUrl;
import com.talletia.androidsdk.lrc.bean.AlbumUrlReq;
import com.talletia.androidsdk.lrc.bean.AlbumUrlRsp;
import com.talletia.androidsdk.lrc.bean.ArtistInfo;
import com.talletia.androidsdk.lrc.bean.ArtistInfoReq;
import com.talletia.androidsdk.lrc.bean.ArtistInfoRsp;
import com.talletia.androidsdk.lrc.bean.BaseRsp;
import com.talletia.androidsdk.lrc.bean.Lrc;
import com.talletia.androidsdk.lrc.bean.Lrc2Music163Req;
import com.talletia.androidsdk.lrc.bean.Lrc4Music163Rsp;
import com.talletia.androidsdk.lrc.bean.LrcInfo;
import com.talletia.androidsdk.lrc.bean.LrcInfo4Music163;
import com.talletia.androidsdk.lrc.bean.LrcInfo4Music163Rsp;
import com.talletia.androidsdk.lrc.bean.LrcInfoReq;
import com.talletia.androidsdk.lrc.bean.LrcInfoRsp;
import com.talletia.androidsdk.lrc.bean.LrcReq;
import com.talletia.androidsdk.lrc.bean.LrcRsp;
import com.talletia.androidsdk.lrc.bean.LrcUrl;
import com.talletia.androidsdk.lrc.bean.LrcUrlReq;
import com.talletia.androidsdk.lrc.bean.LrcUrlRsp;
import com.talletia.androidsdk.lrc.impl.ILrcImpl;
import com.talletia.androidsdk.lrc.impl.ILrcInterfaceCallBack;
import com.talletia.androidsdk.lrc.view.LrcView;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词管理类，用于获取歌词并创建相应的歌词和和做控制
 * */
public class LrcMgr {
	private static final String STR_TAG = LrcMgr.class.getSimpleName();
	
	/**
	 * 歌词信息返回编码值
	 */
	private static final int INT_LRC_INFO = 0;
	/**
	 * 艺术家信息返回编码值
	 */
	private static final int INT_ARTIST_INFO = 1;
	/**
	 * 歌词URL返回编码值
	 */
	private static final int INT_LRC_URL = 2;
	/**
	 * 专辑封面URL返回编码值
	 */
	private static final int INT_ALBUM_URL = 3;
	
	/**
	 * 歌词信息返回编码值
	 */
	private static final int INT_LRC_INFO_4_MUSIC163 = 4;
	
	/**
	 * 歌词返回编码值
	 */
	private static final int INT_LRC_4_MUSIC163 = 5;
	
	/**
	 * 歌词本地存储最大限制
	 */
	private static final long LONG_LRC_SIZE_MAX= 5 * 1048576;
	/**
	 * 歌词本地存储路径
	 */
	private static String mstrLrcLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LRC";
	
	/**
	 * Static, so it is shared by every LrcMgr instance: each constructor adds its own view under
	 * its own tag, and all view lookups go through mstrCurTag.
	 */
	private static Map<String, LrcView> mMapLrcView = new HashMap<String, LrcView>();
	/**
	 * Key into mMapLrcView for this instance's view. It stays null if the constructor rejected its
	 * arguments; every view lookup then finds nothing and the view methods return early.
	 */
	private String mstrCurTag = null;
	
	/**
	 * Holds the response most recently handed to saveLrc, so a finishing save task clears it only
	 * if no newer save has replaced it.
	 */
	private Object mObjCurLrcTag = null;
	
	/**
	 * 歌曲信息列表
	 */
	private List<LrcInfo> mlstLrcInfo = new ArrayList<LrcInfo>();
	
	/**
	 * music.163.com歌曲信息列表
	 */
	private List<LrcInfo4Music163> mlstLrcInfo4Music163 = new ArrayList<LrcInfo4Music163>();
	
	/**
	 * These three start as empty beans and are replaced wholesale by the first result of the
	 * matching parse method; the getters return the field itself.
	 */
	private ArtistInfo mArtistInfo = new ArtistInfo();
	private LrcUrl mLrcURLInfo = new LrcUrl();
	private AlbumUrl mAlbumURLInfo = new AlbumUrl();
	
	/**
	 * Parsed lyric lines for the current song, sorted by Lrc's own ordering. Several paths replace
	 * this reference with a new list rather than filling it, so a list obtained earlier through
	 * getLstLrc does not see later songs.
	 */
	private List<Lrc> mlstLrc = new ArrayList<Lrc>();
	
	/**
	 * Set by the constructor and cleared by remove and destory; the sync loop checks it for null
	 * on each tick.
	 */
	private ILrcSyncCallBack mILrcSyncCallBack = null;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs LrcMgr. That
	 * thread needs a Looper (normally the main thread) or construction throws, and every post
	 * below runs there.
	 */
	private Handler mHdler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (null != mILrcSyncCallBack) {
				mILrcSyncCallBack.onLrcSyncReturn();
			}
			// Reposting itself makes this a 100 ms loop that only removeCallbacks ends. The loop
			// keeps running even when the callback is null.
			mHdler.postDelayed(mRunnable, 100);
		}
	};
	
	/**
	 * Default lyric API domain; in this class it is only read and written through its getter and
	 * setter.
	 */
	private String mStrLrcDomainName = "s.geci.me";
	
	/**
	 * 当前请求歌词标签
	 */
	private String mstrCurReqLrcTag = null;
	
	/**
	 * 构造函数,必须传入当前标识符，歌词显示组件和回调接口
	 * */
	public LrcMgr(String strTag, LrcView lrcView, ILrcSyncCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");
		// All three arguments are required; on a rejection nothing is registered and the instance
		// stays inert, since mstrCurTag remains null.
		if (StringUtil.isEmptyString(strTag) || lrcView == null || iCallBack == null) {
			LogEx.w(STR_TAG, "param null.");
			return;
		}
		mstrCurTag = strTag;
		LogEx.d(STR_TAG, "mstrCurTag = " + mstrCurTag);
		// An existing view under the same tag is replaced.
		mMapLrcView.put(strTag, lrcView);
		mILrcSyncCallBack = iCallBack;
	}
	
	/**
	 * 销毁资源
	 * */
	public void destory() {
		LogEx.w(STR_TAG, "start.");
		// Unlike remove, this drops the views of every instance, because the map is static.
		mMapLrcView.clear();
		mstrCurTag = null;
		mILrcSyncCallBack = null;
		// Without this the 100 ms loop would keep reposting itself after teardown.
		mHdler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 移除资源
	 * */
	public void remove() {
		LogEx.w(STR_TAG, "start.");
		// Only this instance's view is dropped; other tags in the shared map stay registered.
		mMapLrcView.remove(mstrCurTag);
		mstrCurTag = null;
		mILrcSyncCallBack = null;
		mHdler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 重置歌词
	 * */
	private void resetLrc() {
		LogEx.w(STR_TAG, "start.");
		
		LrcView lrcView = mMapLrcView.get(mstrCurTag);
		if (null == lrcView) {
			LogEx.w(STR_TAG, "vew null.");
			return;
		}
		// Seeks the view back to time 0 (the same call seekLrc uses) before clearing it, and the
		// sync loop stays halted until new lyrics load.
		lrcView.onDrag(0);
		lrcView.reset();
		mHdler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 停止歌词
	 * */
	public void stopLrc() {
		LogEx.w(STR_TAG, "start.");
		
		LrcView lrcView = mMapLrcView.get(mstrCurTag);
		if (null == lrcView) {
			LogEx.w(STR_TAG, "vew null.");
			return;
		}
		
		lrcView.onDrag(0);
		lrcView.stop();
		mHdler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 开始获取歌词并显示
	 * */
	public void startLrc(LrcInfoReq req, final ILrcUICallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");
		
		// Clears the previous song's view and halts the sync loop before the new lookup, so the
		// old lines are not shown during the search.
		resetLrc();
		final LrcView vew = mMapLrcView.get(mstrCurTag);
		if (null == vew) {
			LogEx.w(STR_TAG, "vew null.");
			return;
		}
		// The view shows its waiting text until one of the branches below replaces it with lyrics
		// or the no-data text.
		vew.updateLabel(vew.getPrepareHint());
		// On a cache hit this callback runs synchronously, before startLrc returns; otherwise it
		// runs when the ILrcImpl reply arrives. When returncode is '0' its errmsg carries the
		// lyric name, e.g. 'Title.lrc', not an error text.
		searchLrcInfo2Music163(req, new ILrcInfoCallBack() {
			@Override
			public void onLrcInfoReturn(String returncode, String errmsg) {
				LogEx.w(STR_TAG, "onLrcInfoReturn back. returncode = " + returncode + ";errmsg = " + errmsg);
				if (StringUtil.isSameString(returncode, "0")) {
					
					// A reply for an older song is discarded silently: the UI callback is not
					// called and the view is left as the newer request set it. Example: the user
					// starts 'A' then 'B', so mstrCurReqLrcTag is 'B.lrc' and the late 'A.lrc'
					// reply stops here.
					if(! StringUtil.isSameString(mstrCurReqLrcTag, errmsg)) {
						LogEx.w(STR_TAG, "onLrcInfoReturn back. result unavailable.");
						return;
					}
					
					// A cache hit also produces an empty candidate list, because the list was
					// cleared and the network was skipped. This branch is therefore how locally
					// stored lyrics reach the view; it also covers a search that found nothing.
					if( mlstLrcInfo4Music163.isEmpty() ) {
						//如果返回结果为空，使用本地找到的歌词
						if( ! mlstLrc.isEmpty() ) {
							vew.loadLrc(mlstLrc);
							// The sync loop is started only once lines are loaded into the view.
							mHdler.post(mRunnable);
							if (null != iCallBack) {
								iCallBack.inLrcUIReturn(returncode, errmsg);
							}
							return;
						} else {
							vew.updateLabel(vew.getNoDataHint());
							if (null != iCallBack) {
								// '5' is the code this class uses for 'nothing to show', whatever
								// the underlying cause.
								iCallBack.inLrcUIReturn("5", errmsg);
							}
							return;
						}
					}
					// Each search reply that parses adds its one best-match entry to the freshly
					// cleared list, so index 0 is that song.
					LrcInfo4Music163 temp = mlstLrcInfo4Music163.get(0);
					long songid = temp.getId();
					LogEx.w(STR_TAG, "songid = " + songid);
					Lrc2Music163Req req = new Lrc2Music163Req(songid);
					// The lyric name travels with the request so the download reply can be checked
					// against mstrCurReqLrcTag and used as the cache file name.
					req.setLrcname(errmsg);
					getLrc2Music163(req, new ILrcCallBack() {
						@Override
						public void onLrcReturn(String returncode, String errmsg) {
							LogEx.w(STR_TAG, "onLrcReturn back. returncode = " + returncode + "errmsg = " + errmsg);
							if (StringUtil.isSameString(returncode, "0")) {
								
								if(! StringUtil.isSameString(mstrCurReqLrcTag, errmsg)) {
									LogEx.w(STR_TAG, "onLrcInfoReturn back. result unavailable.");
									return;
								}
								
								// A current reply whose lyric was missing or had no timed lines
								// leaves mlstLrc empty and falls through to the no-data text.
								if( ! mlstLrc.isEmpty() ) {
									vew.loadLrc(mlstLrc);
									mHdler.post(mRunnable);
									if (null != iCallBack) {
										iCallBack.inLrcUIReturn(returncode, errmsg);
									}
									return;
								}
							}
							// Reached for a non-'0' code or an empty result.
							vew.updateLabel(vew.getNoDataHint());
							if (null != iCallBack) {
								iCallBack.inLrcUIReturn("5", errmsg);
							}
						}
					});
				} else {
					// Covers parameter errors ('2'), Gson failures ('5') and failure codes passed
					// through from ILrcImpl.
					vew.updateLabel(vew.getNoDataHint());
					if (null != iCallBack) {
						iCallBack.inLrcUIReturn("5", errmsg);
					}
				}
			}
		});
		
	}
	
	/**
	 * 时间同步
	 * */
	public void updateLrc(long ltime) {
		LogEx.w(STR_TAG, "start.");
		
		LrcView lrcView = mMapLrcView.get(mstrCurTag);
		if (null == lrcView) {
			LogEx.w(STR_TAG, "vew null.");
			return;
		}
		lrcView.updateTime(ltime);
	}
	
	/**
	 * 使歌词定位
	 * */
	public void seekLrc(long ltime) {
		LogEx.w(STR_TAG, "start.");
		
		LrcView lrcView = mMapLrcView.get(mstrCurTag);
		if (null == lrcView) {
			LogEx.w(STR_TAG, "vew null.");
			return;
		}
		lrcView.onDrag(ltime);
	}
	
	/**
	 * 暂停歌词同步
	 * */
	public void pauseLrc() {
		LogEx.w(STR_TAG, "start.");
		// Only the tick loop stops; the view is not touched, so it keeps its lyrics and position.
		mHdler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 恢复歌词同步
	 * */
	public void resumeLrc() {
		LogEx.w(STR_TAG, "start.");
		// Call this only after pauseLrc or stopLrc: posting while the loop runs would start a
		// second self-reposting chain alongside the first.
		mHdler.post(mRunnable);
	}

	public List<LrcInfo> getLstLrcInfo() {
		return mlstLrcInfo;
	}

	public void setLstLrcInfo(List<LrcInfo> lstLrcInfo) {
		// The list passed in becomes the live one, so a later getLrcInfo or getLrc call clears it
		// in place.
		this.mlstLrcInfo = lstLrcInfo;
	}

	public List<Lrc> getLstLrc() {
		return mlstLrc;
	}

	public void setLrc(List<Lrc> lstlrc) {
		// Only stores the list; it is not loaded into the view, and the next search clears it in
		// place.
		this.mlstLrc = lstlrc;
	}

	public ArtistInfo getArtistInfo() {
		return mArtistInfo;
	}

	public void setArtistInfo(ArtistInfo artistinfo) {
		this.mArtistInfo = artistinfo;
	}

	public LrcUrl getLrcURLInfo() {
		return mLrcURLInfo;
	}

	public void setLrcURLInfo(LrcUrl lrcurl) {
		this.mLrcURLInfo = lrcurl;
	}

	public AlbumUrl getAlbumURLInfo() {
		return mAlbumURLInfo;
	}

	public void setAlbumURLInfo(AlbumUrl albumurl) {
		this.mAlbumURLInfo = albumurl;
	}
	
	/**
	 * 获取歌词接口域名
	 * */
	public String getmStrLrcDomainName() {
		return mStrLrcDomainName;
	}

	/**
	 * 设置歌词接口域名
	 * */
	public void setmStrLrcDomainName(String mStrLrcDomainName) {
		this.mStrLrcDomainName = mStrLrcDomainName;
	}

	/**
	 * 查询歌曲接口，请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack
	 */
	private void getLrcInfo(LrcInfoReq req, final ILrcInfoCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		// Codes reported through the callback are '2' for bad input and '5' when Gson yields
		// nothing; otherwise the service's code or ILrcImpl's failure code is passed on.
		if (null == req || StringUtil.isEmptyString(req.getSong()) || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onLrcInfoReturn(String.valueOf(2), "param error");
			return;
		}
		
		// Must run first: it rewrites req's song and may fill its artist, and both are read just
		// below.
		parseSongInfo(req);
		
		mlstLrcInfo.clear();
		mlstLrc.clear();
		final String lrcsong = req.getSong();
		final String lrcartist = req.getArtist();
		// A non-empty cache file answers at once and synchronously with '0' and the lyric name,
		// skipping the network; mlstLrcInfo stays empty in that case.
		if (getLrc2Local(lrcsong) && 0 < mlstLrc.size()) {
			LogEx.w(STR_TAG, "getLrc2Local success.");
			if (null != iCallBack)
				iCallBack.onLrcInfoReturn(String.valueOf(0), setLrcName(lrcsong));
			return;
		} else if (StringUtil.isEmptyString(lrcartist)) {
			ILrcImpl.getInstance().getLrcInfo(lrcsong, new ILrcInterfaceCallBack() {
				@Override
				public void onSuccess(String content) {
					LogEx.w(STR_TAG, "onSuccess back! content = " + content);

					LrcInfoRsp rsp = (LrcInfoRsp) process4Gson(content,
							INT_LRC_INFO);
					if (null == rsp) {
						LogEx.w(STR_TAG, "Gson failed");
						if (null != iCallBack)
							iCallBack.onLrcInfoReturn(String.valueOf(5), "Gson failed.");
						return;
					} else {
						// The list is replaced only on code 0, but the code is reported either
						// way.
						if (rsp.getCode() == 0) {
							parseLrcInfo(rsp);
						}

						if (null != iCallBack)
							iCallBack.onLrcInfoReturn(String.valueOf(rsp.getCode()), setLrcName(lrcsong));
					}
				}

				@Override
				public void onFailure(String returncode, String errmsg) {
					LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

					if (null != iCallBack)
						iCallBack.onLrcInfoReturn(returncode, errmsg);
					return;
				}
			});
		} else {
			ILrcImpl.getInstance().getLrcInfo(lrcsong, lrcartist, new ILrcInterfaceCallBack() {
				@Override
				public void onSuccess(String content) {
					LogEx.w(STR_TAG, "onSuccess back! content = " + content);

					LrcInfoRsp rsp = (LrcInfoRsp) process4Gson(content,
							INT_LRC_INFO);
					if (null == rsp) {
						LogEx.w(STR_TAG, "Gson failed");
						if (null != iCallBack)
							iCallBack.onLrcInfoReturn(String.valueOf(5), "Gson failed.");
						return;
					} else {
						if (rsp.getCode() == 0) {
							parseLrcInfo(rsp);
						}

						if (null != iCallBack)
							iCallBack.onLrcInfoReturn(String.valueOf(rsp.getCode()), rsp.getErrmsg());
					}
				}

				@Override
				public void onFailure(String returncode, String errmsg) {
					LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

					if (null != iCallBack)
						iCallBack.onLrcInfoReturn(returncode, errmsg);
					return;
				}
			});
		}
	}
	
	/**
	 * 在music.163.com网上搜索歌词接口 请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack 回调函数
	 *            onLrcInfoReturn（String，String）中的第二个参数表示查找的歌词名称
	 */
	private void searchLrcInfo2Music163(LrcInfoReq req, final ILrcInfoCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		if (null == req || StringUtil.isEmptyString(req.getSong()) || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onLrcInfoReturn(String.valueOf(2), "param error");
			return;
		}
		
		parseSongInfo(req);
		
		// Both lists are cleared in place before anything else, so a caller holding them sees them
		// empty until results arrive.
		mlstLrcInfo4Music163.clear();
		mlstLrc.clear();
		final String lrcsong = req.getSong();
		final String lrcartist = req.getArtist();
		final int duration = req.getDuration();
		// Recorded before any asynchronous work, so this request becomes the current one at once
		// and any reply still pending for an earlier song fails the tag checks.
		mstrCurReqLrcTag = setLrcName(lrcsong);
		LogEx.w(STR_TAG, "lrcsong = " + lrcsong + ";lrcartist = " + lrcartist);
		if (getLrc2Local(lrcsong) && 0 < mlstLrc.size()) {
			LogEx.w(STR_TAG, "getLrc2Local success.");
			if (null != iCallBack)
				iCallBack.onLrcInfoReturn(String.valueOf(0), setLrcName(lrcsong));
			return;
		} else {
			// The search sends the song name only. The artist parsed above is just logged, and the
			// duration is used afterwards to choose among the results.
			ILrcImpl.getInstance().searchLrcInfo2Music163(lrcsong, new ILrcInterfaceCallBack() {
				@Override
				public void onSuccess(String content) {
					LogEx.w(STR_TAG, "onSuccess back! content = " + content);

					LrcInfo4Music163Rsp rsp = (LrcInfo4Music163Rsp) process4Gson(content,
							INT_LRC_INFO_4_MUSIC163);
					if (null == rsp) {
						LogEx.w(STR_TAG, "Gson failed");
						if (null != iCallBack)
							iCallBack.onLrcInfoReturn(String.valueOf(5), "Gson failed.");
						return;
					} else {
						// Codes 0 and 200 both count as success. The tag check stops a late reply
						// from adding its candidate to the list the current request now owns.
						if ((rsp.getCode() == 0 || 200 == rsp.getCode() ) && StringUtil.isSameString(mstrCurReqLrcTag, setLrcName(lrcsong))) {
							parseLrcInfo4Music163(rsp, duration);
						}

						// '0' is reported whenever the JSON parsed, even for an error code or a
						// stale reply; the empty candidate list and the tag check in startLrc sort
						// those cases out.
						if (null != iCallBack)
							iCallBack.onLrcInfoReturn("0", setLrcName(lrcsong));
					}
				}

				@Override
				public void onFailure(String returncode, String errmsg) {
					LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

					if (null != iCallBack)
						iCallBack.onLrcInfoReturn(returncode, errmsg);
					return;
				}
			});
		}
	}
	
	/**
	 * 从本地获取歌词
	 * 
	 * @param song
	 * @return
	 */
	private boolean getLrc2Local(String song) {
		LogEx.w(STR_TAG, "start.");
		
		StringBuffer buf = new StringBuffer();
		// The cache key is the cleaned song name plus '.lrc', the same name setLrcName produces
		// and saveLrc writes, so a saved download is found here next time.
		buf.append(song).append(".lrc");
		String lrcname = buf.toString();
		File file = new File(mstrLrcLocalPath);
		if( ! file.exists() ) {
			file.mkdirs();
		}
		
		File lrcfile = new File(mstrLrcLocalPath, lrcname);
		LogEx.w(STR_TAG, " mstrLrcLocalPath = " + mstrLrcLocalPath + ";lrcname = " + lrcname);
		// Rejects a song name whose resolved path leaves the LRC directory, e.g. one containing
		// '../'.
		if( ! isInLrcDir(lrcfile) ) {
			LogEx.w(STR_TAG, "lrcname out of lrc dir.");
			return false;
		}
		if( lrcfile.exists() ) {
			//如果存在
			mlstLrc.clear();
			// parseLrc4File returns a list for any non-null file, possibly empty after a read
			// error.
			mlstLrc = parseLrc4File(lrcfile);
			if( mlstLrc.size() > 0 ) {
				return true;
			} else {
				// A file with no timed lines is deleted so the next request fetches the lyrics
				// again instead of hitting it.
				lrcfile.delete();
			}
		}
		
		return false;
	}
	
	/**
	 * 下载歌词文件，请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack
	 */
	private void getLrc(final LrcReq req, final ILrcCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		if (null == req || StringUtil.isEmptyString(req.getUrl()) || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onLrcReturn(String.valueOf(2), "param error");
			return;
		}
		mlstLrcInfo.clear();

		ILrcImpl.getInstance().getLrc(req.getUrl(), new ILrcInterfaceCallBack() {
			@Override
			public void onSuccess(String content) {
				LogEx.w(STR_TAG, "onSuccess back! content = " + content);

				if (StringUtil.isEmptyString(content)) {
					LogEx.w(STR_TAG, "content null");
					if (null != iCallBack)
						iCallBack.onLrcReturn(String.valueOf(5), "content null.");
					return;
				} else {
					LrcRsp rsp = new LrcRsp();
					rsp.setContent(content);
					rsp.setLrcname(req.getLrcname());
					// The parse replaces mlstLrc before the callback, so the callback can load it
					// straight away; the file is saved after that.
					mlstLrc = parseLrc4String(content);

					// 回调返回信息
					if (null != iCallBack)
						iCallBack.onLrcReturn(String.valueOf(0), "");
					
					//异步方式处理本地保存歌词
					saveLrc(rsp);
				}
			}

			@Override
			public void onFailure(String returncode, String errmsg) {
				LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

				if (null != iCallBack)
					iCallBack.onLrcReturn(returncode, errmsg);
				return;
			}
		});
	}
	
	/**
	 * 针对music.163.com网站下载歌词文件，请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack
	 */
	private void getLrc2Music163(final Lrc2Music163Req req, final ILrcCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		// Song ids of 0 or below are rejected with '2'.
		if (null == req || 0 >= req.getSongid() || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onLrcReturn(String.valueOf(2), "param error");
			return;
		}
		mlstLrcInfo.clear();

		ILrcImpl.getInstance().getLrc2Music163(req.getSongid(), new ILrcInterfaceCallBack() {
			@Override
			public void onSuccess(String content) {
				LogEx.w(STR_TAG, "onSuccess back! content = " + content);

				Lrc4Music163Rsp rsp = (Lrc4Music163Rsp) process4Gson(
						content, INT_LRC_4_MUSIC163);
				if (null == rsp) {
					LogEx.w(STR_TAG, "Gson failed");
					if (null != iCallBack)
						iCallBack.onLrcReturn(String.valueOf(5), "Gson failed.");
					return;
				} else {
					// Tagging the response with the lyric name gives saveLrc its file name and the
					// callback its check value.
					rsp.setLrcname(req.getLrcname());
					// Only a success code for the current request replaces mlstLrc; otherwise it
					// keeps the empty list the search left. The save below runs either way.
					if ((rsp.getCode() == 0 || 200 == rsp.getCode() ) && StringUtil.isSameString(mstrCurReqLrcTag, req.getLrcname())) {
						parseLrc4Music163(rsp);
					}
					
					// 回调返回信息
					if (null != iCallBack)
						iCallBack.onLrcReturn("0", rsp.getLrcname());
					
					// 异步方式处理本地保存歌词
					saveLrc(rsp);
				}
			}

			@Override
			public void onFailure(String returncode, String errmsg) {
				LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

				if (null != iCallBack)
					iCallBack.onLrcReturn(returncode, errmsg);
				return;
			}
		});
	}
	
	/**
	 * 查询艺术家信息接口，请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack
	 */
	private void getArtistInfo(final ArtistInfoReq req, final IArtistInfoCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		if (null == req || StringUtil.isEmptyString(req.getArtist_id()) || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onArtistInfoReturn(String.valueOf(2), "param error");
			return;
		}

		ILrcImpl.getInstance().getArtistInfo(req.getArtist_id(), new ILrcInterfaceCallBack() {
			@Override
			public void onSuccess(String content) {
				LogEx.w(STR_TAG, "onSuccess back! content = " + content);

				ArtistInfoRsp rsp = (ArtistInfoRsp) process4Gson(content,
						INT_ARTIST_INFO);
				if (null == rsp) {
					LogEx.w(STR_TAG, "Gson failed");
					if (null != iCallBack)
						iCallBack.onArtistInfoReturn(String.valueOf(5), "Gson failed.");
					return;
				} else {
					// Only code 0 updates mArtistInfo, taking the first entry of the result list;
					// getLrcUrl and getAlbumUrl follow the same pattern for their fields.
					if (rsp.getCode() == 0) {
						parseArtistInfo(rsp);
					}

					if (null != iCallBack)
						iCallBack.onArtistInfoReturn(String.valueOf(rsp.getCode()), rsp.getErrmsg());
				}
			}

			@Override
			public void onFailure(String returncode, String errmsg) {
				LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

				if (null != iCallBack)
					iCallBack.onArtistInfoReturn(returncode, errmsg);
				return;
			}
		});
	}
	
	/**
	 * 查询歌词URL接口，请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack
	 */
	private void getLrcUrl(final LrcUrlReq req, final ILrcURLCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		if (null == req || StringUtil.isEmptyString(req.getSong_id()) || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onLrcURLReturn(String.valueOf(2), "param error");
			return;
		}

		ILrcImpl.getInstance().getLrcURL(req.getSong_id(), new ILrcInterfaceCallBack() {
			@Override
			public void onSuccess(String content) {
				LogEx.w(STR_TAG, "onSuccess back! content = " + content);

				LrcUrlRsp rsp = (LrcUrlRsp) process4Gson(content,
						INT_LRC_URL);
				if (null == rsp) {
					LogEx.w(STR_TAG, "Gson failed");
					if (null != iCallBack)
						iCallBack.onLrcURLReturn(String.valueOf(5), "Gson failed.");
					return;
				} else {
					if (rsp.getCode() == 0) {
						parseLrcUrl(rsp);
					}

					if (null != iCallBack)
						iCallBack.onLrcURLReturn(String.valueOf(rsp.getCode()), rsp.getErrmsg());
				}
			}

			@Override
			public void onFailure(String returncode, String errmsg) {
				LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

				if (null != iCallBack)
					iCallBack.onLrcURLReturn(returncode, errmsg);
				return;
			}
		});
	}
	
	/**
	 * 查询专辑封面URL接口，请注意这个方法使用异步方式操作，回调接口处理
	 * 
	 * @param req
	 * @param iCallBack
	 */
	private void getAlbumUrl(final AlbumUrlReq req, final IAlbumURLCallBack iCallBack) {
		LogEx.w(STR_TAG, "start.");

		if (null == req || StringUtil.isEmptyString(req.getAlbum_id()) || null == iCallBack) {
			LogEx.w(STR_TAG, "param error");
			if (null != iCallBack)
				iCallBack.onAlbumURLReturn(String.valueOf(2), "param error");
			return;
		}

		ILrcImpl.getInstance().getAlbumURL(req.getAlbum_id(), new ILrcInterfaceCallBack() {
			@Override
			public void onSuccess(String content) {
				LogEx.w(STR_TAG, "onSuccess back! content = " + content);

				AlbumUrlRsp rsp = (AlbumUrlRsp) process4Gson(content,
						INT_ALBUM_URL);
				if (null == rsp) {
					LogEx.w(STR_TAG, "Gson failed");
					if (null != iCallBack)
						iCallBack.onAlbumURLReturn(String.valueOf(5), "Gson failed.");
					return;
				} else {
					if (rsp.getCode() == 0) {
						parseAlbumUrl(rsp);
					}

					if (null != iCallBack)
						iCallBack.onAlbumURLReturn(String.valueOf(rsp.getCode()), rsp.getErrmsg());
				}
			}

			@Override
			public void onFailure(String returncode, String errmsg) {
				LogEx.w(STR_TAG, "onFailure back! returncode = " + returncode + "; errmsg = " + errmsg);

				if (null != iCallBack)
					iCallBack.onAlbumURLReturn(returncode, errmsg);
				return;
			}
		});
	}
	
	/**
	 * 按类型用Gson解析返回数据
	 */
	private BaseRsp process4Gson(String content, int inflag) {
		BaseRsp rsp = null;
		try {
			Gson gs = new Gson();

			// inflag only chooses the response class here. An unknown flag, or null or empty
			// content for which Gson returns null, yields null; a parse exception is logged and
			// also yields null, so callers need only a null check.
			switch (inflag) {
			case INT_LRC_INFO:
				rsp = gs.fromJson(content, LrcInfoRsp.class);
				break;
			case INT_ARTIST_INFO:
				rsp = gs.fromJson(content, ArtistInfoRsp.class);
				break;
			case INT_LRC_URL:
				rsp = gs.fromJson(content, LrcUrlRsp.class);
				break;
			case INT_ALBUM_URL:
				rsp = gs.fromJson(content, AlbumUrlRsp.class);
				break;
			case INT_LRC_INFO_4_MUSIC163:
				rsp = gs.fromJson(content, LrcInfo4Music163Rsp.class);
				break;
			case INT_LRC_4_MUSIC163:
				rsp = gs.fromJson(content, Lrc4Music163Rsp.class);
				break;
			default:
				break;
			}
			if (null == rsp) {
				LogEx.w(STR_TAG, "Gson failed");
				rsp = null;
			}

			return rsp;
		} catch (Exception e) {
			LogEx.e(STR_TAG, "gson exception = " + e.toString());
		}

		return null;
	}
	
	/**
	 * 处理歌曲信息的返回数据
	 * 
	 * @param rsp
	 */
	private void parseLrcInfo(LrcInfoRsp rsp) {
		if (null == rsp) {
			LogEx.w(STR_TAG, "rsp is null");
		} else {
			// 读取数据
			mlstLrcInfo = rsp.getResult();
		}
	}
	
	/**
	 * 处理music.163.com的歌曲信息的返回数据
	 * 
	 * @param rsp: 数据
	 * @param checkduration: 应按此时长选择匹配的歌曲，若不大于0，则选择返回结果的第一个
	 */
	private void parseLrcInfo4Music163(LrcInfo4Music163Rsp rsp, int checkduration) {
		if (null == rsp) {
			LogEx.w(STR_TAG, "param is null");
		} else {
			// 读取数据
			LrcInfo4Music163Rsp.Result temp = rsp.getResult();
			// A missing result or an empty song list adds nothing, which startLrc then treats as
			// no remote match.
			if( null == temp || null == temp.getSongs() || 0 >= temp.getSongs().size() ) {
				return;
			}
			
			LogEx.w(STR_TAG, "checkduration = " + checkduration);
			// Without a positive duration the first result is taken as is.
			if( 0 >= checkduration ) {
				//选择返回结果的第一条
				long songid = temp.getSongs().get(0).getId();
				LogEx.w(STR_TAG, "songid = " + songid);
				LrcInfo4Music163 bean = new LrcInfo4Music163();
				bean.setId(songid);
				mlstLrcInfo4Music163.add(bean);
			} else {
				int checkresult = 0;
				int index = 0;
				LrcInfo4Music163Rsp.Song song = null;
				//循环获取最匹配的选项
				for( int i = 0, len = temp.getSongs().size(); i < len; i++ ) {
					song = temp.getSongs().get(i);
					
					//第一个或者最匹配的一条
					if( 0 == i || checkresult > Math.abs(checkduration - song.getDuration()) ) {
						checkresult = Math.abs(checkduration - song.getDuration());
						index = i;
					}
				}
				LogEx.w(STR_TAG, "index = " + index);
				
				//匹配的一条返回songid
				long songid = temp.getSongs().get(index).getId();
				LogEx.w(STR_TAG, "songid = " + songid);
				LrcInfo4Music163 bean = new LrcInfo4Music163();
				bean.setId(songid);
				mlstLrcInfo4Music163.add(bean);
			}
		}
	}
	
	/**
	 * 处理歌词文件的返回数据
	 * 
	 * @param rsp
	 */
	private void parseLrc4Music163(Lrc4Music163Rsp rsp) {
		if (null == rsp) {
			LogEx.w(STR_TAG, "rsp is null");
		} else {
			// A response without a lyric object or lyric text leaves mlstLrc untouched.
			if( null != rsp.getLrc() ) {
				String lyric = rsp.getLrc().getLyric();
				LogEx.w(STR_TAG, "lyric = " + lyric);
				if (null != lyric) {
					mlstLrc = parseLrc4String(lyric);
				}
			}
		}
	}
	
	/**
	 * 处理艺术家信息的返回数据
	 * 
	 * @param rsp
	 */
	private void parseArtistInfo(ArtistInfoRsp rsp) {
		// Takes the first entry of the result list.
		if (null == rsp) {
			LogEx.w(STR_TAG, "rsp is null");
		} else {
			// 读取数据
			mArtistInfo = rsp.getResult().get(0);
		}
	}
	
	/**
	 * 处理歌词URL的返回数据
	 * 
	 * @param rsp
	 */
	private void parseLrcUrl(LrcUrlRsp rsp) {
		if (null == rsp) {
			LogEx.w(STR_TAG, "rsp is null");
		} else {
			// 读取数据
			mLrcURLInfo = rsp.getResult().get(0);
		}
	}
	
	/**
	 * 处理专辑封面URL的返回数据
	 * 
	 * @param rsp
	 */
	private void parseAlbumUrl(AlbumUrlRsp rsp) {
		if (null == rsp) {
			LogEx.w(STR_TAG, "rsp is null");
		} else {
			// 读取数据
			mAlbumURLInfo = rsp.getResult().get(0);
		}
	}
	
	/**
	 * 保存歌词
	 * @param rsp 歌词返回bean
	 */
	private void saveLrc(final BaseRsp rsp) {
		LogEx.w(STR_TAG, "start.");
		
		if( null == rsp ) {
			LogEx.w(STR_TAG, "rsp is null");
			return;
		}
		// Marks this response as the latest save; onPostExecute clears the mark only if no later
		// save has replaced it.
		setFlag(rsp);
		// The file work runs in doInBackground off the calling thread; onPostExecute comes back on
		// the main thread and only logs and clears the flag.
		AsyncTask<BaseRsp, Integer, Boolean> task = new AsyncTask<BaseRsp, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(BaseRsp... params) {
				if (null == params[0]) {
					LogEx.w(STR_TAG, "params null.");
					return false;
				}
				
				String lrcname = "";
				String lrccontent = "";
				// The type test uses the captured rsp, the same object execute passes in as
				// params[0]. Other BaseRsp types leave both strings empty and are skipped below.
				if( rsp instanceof LrcRsp ) {
					lrcname = ((LrcRsp) params[0]).getLrcname();
					lrccontent = ((LrcRsp) params[0]).getContent();
				} else if( rsp instanceof Lrc4Music163Rsp ) {
					lrcname = ((Lrc4Music163Rsp) params[0]).getLrcname();
					if( null != ((Lrc4Music163Rsp) params[0]).getLrc() ) {
						lrccontent = ((Lrc4Music163Rsp) params[0]).getLrc().getLyric();
					}
				}

				// Skips responses with no name or no text, e.g. a lyric reply that carried no
				// lyric, so nothing empty is cached.
				if (StringUtil.isEmptyString(lrcname) || StringUtil.isEmptyString(lrccontent)) {
					LogEx.w(STR_TAG, "lrcname or lrccontent null.");
					return false;
				}

				boolean result = false;
				File file = new File(mstrLrcLocalPath);
				if (file.exists()) {
					// The size check runs only when the directory already exists and before the
					// new file is added, so the cap applies to what was stored before this write.
					checkLrcSpace(file); // 检测空间
				} else {
					file.mkdirs();
				}
				

				File lrcfile = new File(mstrLrcLocalPath, lrcname);
				LogEx.w(STR_TAG, " mstrLrcLocalPath = " + mstrLrcLocalPath + ";lrcname = " + lrcname);
				if (!isInLrcDir(lrcfile)) {
					LogEx.w(STR_TAG, "lrcname out of lrc dir.");
					return false;
				}

				FileOutputStream out = null;
				OutputStreamWriter osw = null;
				BufferedWriter bw = null;
				try {
					if (lrcfile.exists()) { // 文件存在，则删除文件
						lrcfile.delete();
					}
					lrcfile.createNewFile();
					if (lrcfile.exists()) {
						out = new FileOutputStream(lrcfile);
						// Written as UTF-8, the same charset parseLrc4File reads with.
						osw = new OutputStreamWriter(out,"UTF-8");
						bw = new BufferedWriter(osw);
						bw.write(lrccontent);
						
						result = true;
					} else {
						result = false;
					}
				} catch (Exception e) {
					LogEx.e(STR_TAG, " Exception" + e.toString());
					e.printStackTrace();
					
					// A half-written copy is removed so getLrc2Local does not read it back later.
					if (lrcfile.exists()) { // 文件存在，则删除文件
						lrcfile.delete();
					}
					result = false;
				} finally {
					// Closing the outermost writer first flushes its buffered text into the file;
					// the later closes repeat on streams it has already closed.
					if( null != bw ) {
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if( null != osw ) {
						try {
							osw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if( null != out ) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Only the most recent save clears the flag; an older task finishing later leaves
				// the newer flag in place.
				if (rsp.equals(getFlag())) {
					LogEx.w(STR_TAG, "result = " + result);
					
					//清空
					setFlag(null);
				}
			}
		};

		task.execute(rsp);

	}
	
	/**
	 * 检测本地空间
	 */
	private void checkLrcSpace(File filedir) {
		if( null == filedir ) {
			LogEx.w(STR_TAG, "filedir null.");
			return;
		}
		// 目录本身的length()不代表其中文件的大小，需累加各文件长度
		List<File> files = new ArrayList<File>();
		// The cap is LONG_LRC_SIZE_MAX, 5 × 1048576 = 5,242,880 bytes, summed over every file
		// under the directory, subdirectories included.
		getFiles(filedir.getAbsolutePath(), files);
		long filedirlength = 0;
		for (File f : files) {
			filedirlength += f.length();
		}
		LogEx.w(STR_TAG, "filedirlength = " + filedirlength);
		if ( LONG_LRC_SIZE_MAX <= filedirlength ) {
			// 空间不足
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file,
						File newfile) {
					if( file.lastModified() < newfile.lastModified() ) {
						return -1;
					}
					if( file.lastModified() == newfile.lastModified() ) {
						return 0;
					}
					
					return 1;
				}
			});
			deleteFiles(files, filedirlength);
		}
	}
	
	/**
	 * 获取文件列表
	 */
	private void getFiles(String filepath, List<File> files) {
		File file = new File(filepath);
		// Walks subdirectories recursively and collects only plain files. A path that is not a
		// directory is added as itself, and a failed listing (null) adds nothing.
		if( file.isDirectory() ) {
			File[] filelist = file.listFiles();
			
			if( null != filelist ) {
				File f = null;
				for( int i = 0, len = filelist.length; i < len; i++ ) {
					f = filelist[i];
					if( f.isDirectory() ) {
						getFiles(f.getAbsolutePath(), files);
					} else {
						files.add(f);
					}
				}
			}
		} else {
			files.add(file);
		}
	}
	
	/**
	 * 删除文件
	 * 如文件空间足够，即跳出函数，否则就删除已有的文件，从最早添加到本地的开始遍历
	 */
	private void deleteFiles(List<File> files, long totallength) {
		LogEx.w(STR_TAG, "totallength = " + totallength);
		
		// Removes files from the front of the oldest-first list until the running total drops
		// below the cap. Example: a total of 5,500,000 bytes with oldest files of 200,000 and
		// 100,000 bytes leaves 5,300,000 after the first, still at or above 5,242,880, so the
		// second goes too, leaving 5,200,000.
		if ( LONG_LRC_SIZE_MAX > totallength ) {
			//已经可以满足
			return;
		}
		
		if( null == files || files.isEmpty() ) {
			return;
		}
		
		File file = files.get(0);
		long templength = totallength - file.length();
		if( file.delete() ) {
			files.remove(0);
		}
		
		if ( LONG_LRC_SIZE_MAX <= templength ) {
			//递归尝试继续删除
			deleteFiles(files, templength);
		}
	}
	
	/**
	 * 处理歌词文件
	 * 
	 * @param str
	 * @return 返回LIST
	 */
	private List<Lrc> parseLrc4String(String str) {
		if (null == str) {
			LogEx.w(STR_TAG, "str is null");
			return null;
		} else {
			List<Lrc> lstlrc = new ArrayList<Lrc>();
			// Splits on newlines only; a trailing carriage return is removed by the trim in
			// parseLine. Lines without a time stamp, such as header tags, contribute nothing.
			for (String temp : str.split("\\n")) {
				List<Lrc> lrctemp = parseLine(temp);
				if (null != lrctemp)
					lstlrc.addAll(lrctemp);
			}
			
			// Sorting puts the entries from lines with several stamps into time order with the
			// rest.
			Collections.sort(lstlrc);
			return lstlrc;
		}
	}
	
	/**
	 * 处理歌词文件
	 * 
	 * @param file
	 * @return 返回LIST
	 */
	private List<Lrc> parseLrc4File(File file) {
		if (null == file) {
			LogEx.w(STR_TAG, "file is null");
			return null;
		} else {
			List<Lrc> lstlrc = new ArrayList<Lrc>();
			BufferedReader br = null;
			try {
				// A read error keeps the lines parsed so far, so the result may be partial or
				// empty but is not null.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
				String s;
				while ((s = br.readLine()) != null) {
					List<Lrc> lrctemp = parseLine(s);
					if (null != lrctemp)
						lstlrc.addAll(lrctemp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != br)
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			
			Collections.sort(lstlrc);
			return lstlrc;
		}
	}
	
	/**
	 * 演唱者/歌曲名称矫正
	 * 
	 * @param req
	 */
	private void parseSongInfo(LrcInfoReq req) {
		LogEx.d(STR_TAG, "start.");
		
		// The song must be non-null, which both callers check before calling.
		String song = req.getSong();
		LogEx.w(STR_TAG, "song = " + song);
		
		//删掉有可能存在的编号
		StringBuffer sb = new StringBuffer();
		// Strips a leading track number along with any following '-', '/', '.' or spaces, e.g. '03
		// - Artist - Title[live]' becomes 'Artist - Title[live]'. A name that is only a number,
		// such as '03', ends up empty.
		Pattern pstart = Pattern.compile( "^[0-9]+[-//. ]*" ); 
		Matcher mstart = pstart.matcher( song ); 
		boolean resultstart = mstart.find();
		if (resultstart) {
			LogEx.w(STR_TAG, "start matched.");
			mstart.appendReplacement(sb, "");
			mstart.appendTail(sb);
		} else {
			sb.append(song);
		}
		
		LogEx.w(STR_TAG, "sb = " + sb.toString());
		//删掉末尾有可能存在的方括号内容
		Pattern pend = Pattern.compile( "\\[\\w*?\\]$" );
		Matcher mend = pend.matcher( sb.toString() );
		boolean resultend = mend.find();
		if (resultend) {
			LogEx.w(STR_TAG, "end matched.");
			// sb is emptied first because appendReplacement and appendTail rebuild the whole
			// string into it.
			sb.delete(0, sb.length());
			mend.appendReplacement(sb, "");
			mend.appendTail(sb);
		}
		
		LogEx.w(STR_TAG, "sb = " + sb.toString());
		Pattern pmiddle = Pattern.compile( " *- *" );
		// Splits on hyphens with optional spaces around them; parts beyond the second are ignored,
		// so 'A - B - C' gives artist 'A' and song 'B'. A name with no hyphen leaves the request's
		// artist as it was.
		String[] middle = pmiddle.split(sb.toString());
		
		if( 1 >= middle.length ) {
			//没有可分的内容
			req.setSong(middle[0]);
		} else {
			//第一个视为演唱者，第二个视为歌曲名称
			req.setArtist(middle[0]);
			req.setSong(middle[1]);
		}
	}
	
	private static List<Lrc> parseLine(String line) {
		if (TextUtils.isEmpty(line)) {
            LogEx.w(STR_TAG, "line null.");
            return null;
        }
		
		// Trimming first lets lines with surrounding spaces or a trailing carriage return still
		// match.
		line = line.trim();
		// The whole line must be one or more '[mm:ss.f]' stamps followed by at least one character
		// of text. Minutes and seconds must be exactly two digits, and a line holding only stamps
		// does not match.
		Pattern pli = Pattern.compile("((\\[\\d\\d:\\d\\d\\.\\d+\\])+)(.+)");
		Matcher mli = pli.matcher(line);
		if (!mli.matches()) {
			LogEx.w(STR_TAG, "lineMatcher not matches.");
            return null;
		}
		
		String times = mli.group(1);
		String text = mli.group(3);
		
		long time = 0;
		long min = 0;
		long sec = 0;
		long mil = 0;
		Pattern ptime = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d+)\\]");
		Matcher mtime = ptime.matcher(times);
		List<Lrc> lrcs = new ArrayList<Lrc>();
		// Example: '[00:12.34][01:05.5]Hello' yields 12340 ms and 65500 ms, both with the text
		// 'Hello'.
		while (mtime.find()) {
			min = Long.parseLong(mtime.group(1));
			sec = Long.parseLong(mtime.group(2));
			mil = Math.round(Double.parseDouble("0." + mtime.group(3)) * 1000);
			// The fraction is read as part of a second: "[01:02.5]", "[01:02.50]" and "[01:02.500]" all
			// give 62500 ms. A line with several stamps is shown at each of them.
			time = min * 60 * 1000 + sec * 1000 + mil;
			lrcs.add(new Lrc(time, text));
		}
		
		return lrcs;
	}
	
	/**
	 * 设置歌词名称
	 */
	private String setLrcName(String lrcsong) {
		LogEx.d(STR_TAG, "lrcsong = " + lrcsong);
		
		// Returns null for an empty song; otherwise the song plus '.lrc', e.g. 'Title' gives
		// 'Title.lrc'. That name serves both as the request tag and as the cache file name.
		if( StringUtil.isEmptyString(lrcsong) ) {
			LogEx.w(STR_TAG, "param all null." );
			return null;
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append(lrcsong).append(".lrc");
		return buf.toString();
	}
	
	private void setFlag(Object obj) {
		mObjCurLrcTag = obj;
	}
	
	private static boolean isInLrcDir(File file) {
		try {
			// Canonical paths resolve '..' and symbolic links, and the required trailing separator
			// means neither the directory itself nor a sibling such as 'LRC2' counts as inside. If
			// resolving fails, the file is treated as outside.
			String base = new File(mstrLrcLocalPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			LogEx.w(STR_TAG, "getCanonicalPath failed: " + e.toString());
			return false;
		}
	}
	
	private Object getFlag() {
		return mObjCurLrcTag;
	}
	
	public interface ILrcSyncCallBack {
		/**
		 * Called on the Handler's thread every 100 ms while the sync loop runs.
		 */
		public void onLrcSyncReturn();
	}
	
	public interface ILrcInfoCallBack {
		/**
		 * returncode '0' means success; in the searchLrcInfo2Music163 path errmsg then holds the
		 * lyric name rather than an error text.
		 */
		public void onLrcInfoReturn(String returncode, String errmsg);
	}
	
	public interface IArtistInfoCallBack {
		public void onArtistInfoReturn(String returncode, String errmsg);
	}
	
	public interface ILrcURLCallBack {
		public void onLrcURLReturn(String returncode, String errmsg);
	}
	
	public interface IAlbumURLCallBack {
		public void onAlbumURLReturn(String returncode, String errmsg);
	}
	
	public interface ILrcCallBack {
		/**
		 * In getLrc2Music163 a '0' carries the lyric name in errmsg, while getLrc passes an empty
		 * string.
		 */
		public void onLrcReturn(String returncode, String errmsg);
	}
	
	public interface ILrcUICallBack {
		/**
		 * startLrc reports '0' with the lyric name once lyrics are in the view, or '5' when
		 * nothing can be shown; a stale reply produces no call.
		 */
		public void inLrcUIReturn(String returncode, String errmsg);
	}
}
