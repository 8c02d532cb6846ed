/*
 * Holds one file download's address, target directory, file name and the two lengths as plain
 * fields, with no checks.
 */
package com.talletia.updateofapp.been;

/**
 * 文件下载信息：地址、保存目录、文件名、总大小和已下载大小。
 */
public class DownloadInfoBean {
	private String downloadUrl;
	private String localPath;
	private String fileName;
	/**
	 * Both lengths start at 0, and nothing keeps readLeagth at or below contentLength. Any code
	 * dividing by contentLength must handle 0.
	 */
	private long contentLength;
	private long readLeagth;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public long getReadLeagth() {
		return readLeagth;
	}

	public void setReadLeagth(long readLeagth) {
		this.readLeagth = readLeagth;
	}
}
