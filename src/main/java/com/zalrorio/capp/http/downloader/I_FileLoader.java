package com.zalrorio.capp.http.downloader;

import com.zalrorio.capp.http.I_HttpRespond;

/**
 * 文件下载器接口,提供普通的下载方法和支持断点续传,多线程下载
 * 
 */
public interface I_FileLoader {

	/**
	 * 普通的下载方法
	 * 
	 * @return 下载文件的大小
	 */
	public int download();

	/**
	 * 以类似于HTTP响应的方式下载文件
	 * 
	 * @param respond
	 *            HTTP响应,包括响应头和正文
	 * @return 下载文件的大小
	 */
	public int download(I_HttpRespond respond);

}
