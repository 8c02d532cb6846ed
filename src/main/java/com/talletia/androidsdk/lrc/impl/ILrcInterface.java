package com.talletia.androidsdk.lrc.impl;

/**
 * lrc接口对外提供服务
 * 
 */

public interface ILrcInterface 
{

	// 根据歌名请求歌词
	void getLrcInfo(String song, ILrcInterfaceCallBack callback);

	// 根据歌名和歌手请求歌词
	void getLrcInfo(String song, String artist, ILrcInterfaceCallBack callback);

	// 根据lrcurl请求歌词
	void getLrc(String lrcurl, ILrcInterfaceCallBack callback);

	// 根据歌手id查询歌手相关信息
	void getArtistInfo(String artistid, ILrcInterfaceCallBack callback);

	// 根据id请求该首歌的歌词文件url
	void getLrcURL(String songid, ILrcInterfaceCallBack callback);

	// 根据专辑id查询专辑专辑url
	void getAlbumURL(String albumid, ILrcInterfaceCallBack callback);

	//根据歌曲名查询歌词信息，延伸查询，此处为到网易云音乐中查询
	void searchLrcInfo2Music163(String song, ILrcInterfaceCallBack callback);

	//根据歌曲id到网易云音乐中查询歌词
	void getLrc2Music163(long songid, ILrcInterfaceCallBack callback);

}
