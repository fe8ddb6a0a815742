/*
 * Holds one download's fixed inputs plus the retry count and state that change during the
 * download, and checks the saved file against the expected MD5.
 */
package com.galtenor.lebian.base;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 下载任务
 */
public class DownloadTask {
	public final int id;
	public final String url;
	public final String savePath;
	public final String md5;//期望的MD5（十六进制）
	public int retryCount;//由下载线程累加
	/**
	 * Volatile because another thread can set it while the download thread runs, as the stop test
	 * does from the server thread.
	 */
	public volatile int state;//2 下载中；3 已停止；4 下载完成；5 失败

	public DownloadTask(int id, String url, String savePath, String md5) {
		this.id = id;
		this.url = url;
		this.savePath = savePath;
		this.md5 = md5;
	}

	/**
	 * 校验已保存文件的MD5；文件读取失败时返回false
	 */
	public boolean verify() {
		try (InputStream in = new FileInputStream(savePath)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8*1024];
			int len;
			while((len = in.read(buffer)) != -1)
				digest.update(buffer, 0, len);
			StringBuilder hex = new StringBuilder();
			for(byte b : digest.digest())
				hex.append(String.format("%02x", b));
			// The digest is lowercase hex, so an uppercase expected value still matches, while a
			// null md5 never does.
			return hex.toString().equalsIgnoreCase(md5);
		} catch (Exception e) {
			return false;
		}
	}
}
