/*
 * Walks a directory tree on its own thread, collects files whose suffix looks like audio, and
 * hands the list to a listener. The condition is copied at construction, and onScanStart fires
 * right then on the constructing thread. onScanFinished fires on this thread after the walk. A
 * static flag shared by all instances keeps a second walk from starting while one is running.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.LinkedList;

/** 
 * 音频文件扫描器
 */
public class AudioScanner extends Thread {
	private ScanCondition condition;
	private LinkedList<File> foundFiles;
	private ScanListener listener;
	/**
	 * Shared by every instance and set without locking. A scanner whose run sees it set returns at
	 * once and never calls onScanFinished.
	 */
	public static boolean scanning = false;

	/**
	 * 构造函数
	 * 
	 * @param condition
	 *            扫描条件参数
	 * @param listener
	 *            扫描结果监听器
	 */
	public AudioScanner(ScanCondition condition, ScanListener listener) {
		super();
		if (condition == null) {
			throw new IllegalArgumentException(" AudioScanCondition is null");
		}

		try {
			this.condition = (ScanCondition) condition.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(
					" AudioScanCondition can not be cloned");
		}

		this.foundFiles = new LinkedList<File>();
		this.listener = listener;

		if (this.listener != null) {
			this.listener.onScanStart();
		}
	}

	/**
	 * 执行扫描
	 */
	@Override
	public void run() {
		super.run();
		if(scanning) return;
		scanning = true;
		scanDirectory(condition.getRootFile(), condition.isRecursive(),
				condition.getDepth());

		if (listener != null) {
			listener.onScanFinished(foundFiles);
		}
		scanning = false;
	}

	private void scanDirectory(File directory, boolean recursive, int depth) {
		if (directory == null) {
			return;
		}
		if(directory.isDirectory())
		{
			String s = directory.getAbsolutePath();
			// Any path part starting with a dot marks a hidden directory, and its whole subtree is
			// skipped.
			String[]ss = s.split("/");
			boolean hasDot = false;
			for(String dir : ss)
			{
				if(dir.startsWith("."))
				{
					hasDot = true;
					break;
				}
			}
			if(hasDot)return;
			if (recursive) {
				// Depth is compared with the part count of the absolute path, not with the
				// distance from the root. With depth 6, "/storage/emulated/0/a/b" (6 parts) is
				// listed, but its subdirectory "c" (7 parts) is not.
				if(ss.length<=depth)
				{
					File[] files = directory.listFiles();
					if(files!=null){
						for (File file : files) {
							scanDirectory(file, recursive, depth);
						}
					}
				}
			} else {
				File[] files = directory.listFiles();
				if(files!=null){
					for (File file : files) {
						scanDirectory(file, recursive, depth);
					}
				}
			}
		}
		else
		{
			String filePath = directory.getAbsolutePath();
			int pos = filePath.lastIndexOf(".");
			// Files with no dot after the last separator are skipped. Only the lowercased suffix
			// from the last dot onward is tested.
			if (pos > filePath.lastIndexOf(File.separatorChar)) {
				String suffix = filePath.substring(pos).toLowerCase();
				if (AudioFileUtils.isAudioPath(suffix)) {
					foundFiles.add(directory);
				}
			}
		}
		
		
	}
}
