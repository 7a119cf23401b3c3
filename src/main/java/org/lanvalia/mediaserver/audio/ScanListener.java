package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.List;

/**
 * 音频文件扫描监听器
 */
public interface ScanListener {
	/**
	 * 扫描开始
	 */
	void onScanStart();

	/** 扫描结束
	 * @param files  扫描结果文件集合
	 */
	void onScanFinished(List<File> files);
}
