/*
 * Sorts files into audio or not by name, and builds an "audio/..." MIME string from a file's
 * extension. Both use case-insensitive substring tests, not exact extension matches.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class AudioFileUtils {

	/**
	 * Returns true when the lowercased text contains any listed token anywhere. The scanner passes
	 * only the suffix, so ".M4A" gives true and ".txt" gives false. Null gives false.
	 */
	public static boolean isAudioPath(String lowPath) {
		if (lowPath != null) {
			lowPath = lowPath.toLowerCase();
			if (lowPath.contains("aac") || lowPath.contains("m4a")
					|| lowPath.contains("mp3")
					|| lowPath.contains("flac")||lowPath.contains("ape")|| lowPath.contains("wma")
					|| lowPath.contains("mpeg") || lowPath.contains("mp4")
					|| lowPath.contains("ogg")||lowPath.contains("wav")||lowPath.contains("monkeys")) {

				return true;
			}
		}

		return false;
	}

	public static String getMimeType(File f) {
		String tp = "*";
		String path = f.getAbsolutePath();
		int pos = path.lastIndexOf(".");
		if (pos > path.lastIndexOf(File.separatorChar)) {
			String p = path.substring(pos).toLowerCase();
			// an unrecognised extension is used as it is
			tp = p;

			// The branches are tried in order and the first token found wins. For "/m/Song.MP3"
			// the suffix ".mp3" gives "audio/mp3", while ".xyz" keeps its dot and gives
			// "audio/.xyz".
			if (p.contains("mp3")) {
				tp = "mp3";
			} else if (p.contains("acc")) {
				tp = "acc";
			} else if (p.contains("aac")) {
				tp = "aac";
			} else if (p.contains("ogg")) {
				tp = "ogg";
			} else if (p.contains("m4a")) {
				tp = "m4a";
			} else if (p.contains("flac")) {
				tp = "flac";
			} else if (p.contains("ape")) {
				tp = "ape";
			} else if (p.contains("wma")) {
				tp = "wma";
			} else if (p.contains("mpeg")) {
				tp = "mpeg";
			} else if (p.contains("mp4")) {
				tp = "mp4";
			}else if (p.contains("wav")) {
				tp = "wav";
			}
			else if (p.contains("monkeys")) {
				tp = "monkeys";
			}
		}

		String mimetype = "audio/" + tp;

		return mimetype;
	}
}
