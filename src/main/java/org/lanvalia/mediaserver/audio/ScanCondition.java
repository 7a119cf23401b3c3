package org.lanvalia.mediaserver.audio;

import java.io.File;

/** 
 * 扫描条件
 */
public class ScanCondition implements Cloneable {
	private File rootFile;
	private boolean recursive;
	private int depth;

	/**
	 * Fields are assigned before the null check, so a rejected instance is still half-built when
	 * the exception leaves the constructor.
	 */
	public ScanCondition(File rootFile, boolean recursive, int depth) {
		this.rootFile = rootFile;
		this.recursive = recursive;
		this.depth = depth;

		if (rootFile == null) {
			throw new IllegalArgumentException("File( rootFile ) is null");
		}
	}

	public File getRootFile() {
		return rootFile;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Shallow copy: the clone shares the same File object, which is fine because the fields are
	 * never reassigned.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public static void moveFile(File srcFile, File desFile) {
		if (srcFile.exists()) {
			srcFile.renameTo(desFile);
		}
	}

	/**
	 * Renames rather than converts, keeping everything up to and including the last dot, e.g.
	 * "/a/b.ape" becomes "/a/b.mp3". Returns the new File even if the rename failed; null if
	 * missing or its name has no dot.
	 */
	public static File toMp3File(File inputFile) {
		if (!inputFile.exists()) {
			return null;
		}
		String inputPath = inputFile.getAbsolutePath();
		File outputFile = null;
		
		int pos = inputPath.lastIndexOf(".");
		if (pos > inputPath.lastIndexOf(File.separatorChar)) {
			String outputPath = inputPath.substring(0, pos + 1);
			outputPath += "mp3";
			outputFile = new File(outputPath);
			moveFile(inputFile, outputFile);
		}
		return outputFile;
	}
}
