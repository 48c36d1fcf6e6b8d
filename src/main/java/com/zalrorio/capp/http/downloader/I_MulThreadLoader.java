package com.zalrorio.capp.http.downloader;

/**
 * Adds per-thread progress tracking to a file loader, keyed by thread id.
 */
public interface I_MulThreadLoader extends I_FileLoader {

	/**
	 * 更新某个下载点,比如将实际文件的大小附加到正在下载的文件大小后
	 * 
	 * @param threadId
	 *            线程id
	 */
	public void append(int threadId);

	/**
	 * 更新某个下载点的大小
	 * 
	 * @param threadId
	 *            线程id
	 * @param size
	 *            已经下载的文件大小
	 */
	public void update(int threadId, int size);

}
