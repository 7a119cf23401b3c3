/*
 * Keeps one looping MediaPlayer running while at least one named source has asked for it.
 * requestPlayback records the name in activeSources. When no player is playing and no names were
 * registered before, it also starts playThread, which plays the bundled asset on a loop under the
 * instance lock. releasePlayback removes a name, and once none remain it stops and releases the
 * player. requestPlayback, releasePlayback and the task all synchronize on the instance, so
 * registration and player setup don't interleave.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class SilencePlayer
{
	/**
	 * Names are stored once each, so repeated requests are not counted. request("a") twice and
	 * then release("a") once leaves the list empty and stops playback.
	 */
	private static List<String> activeSources = new ArrayList<String>();

	private static SilencePlayer instance;
	public static SilencePlayer getInstance(){
		if(instance == null){
			instance = new SilencePlayer();
		}
		return instance;
	}

	/**
	 * A linear scan with equals finds an existing name. The name is added only when it is absent.
	 */
	private void addSource(String str)
	{
		if(activeSources == null) {
			activeSources = new ArrayList<String>();
		}

		boolean bExist = false;
		int nCount = activeSources.size();
		for (int i = 0; i < nCount; i++) {
			if (activeSources.get(i).equals(str)) {
				bExist = true;
				break;
			}
		}

		if (nCount <= 0 || bExist == false) {
			AppLogger.log("ACME-UI mediaplayer", "add " + str);
			activeSources.add(str);
		}
	}

	/**
	 * Removes the first match by value and logs the deletion. An unknown name is ignored.
	 */
	private void removeSource(String str)
	{
		if(activeSources == null)
			return;

		int nCount = activeSources.size();
		for (int i = 0; i < nCount; i++) {
			if (activeSources.get(i).equals(str)) {
				activeSources.remove(str);
				AppLogger.log("ACME-UI mediaplayer", "delete " + str);
				break;
			}
		}
	}

	private boolean hasSources()
	{
		if(activeSources == null)
			return false;

		return activeSources.size() > 0;
	}

	Thread playThread = null;
	private MediaPlayer mediaPlayer = null;

	public synchronized void requestPlayback(String sourceName){
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			addSource(sourceName);
			return;
		}

		// A source that is already registered while the player is idle is taken to mean startup is
		// in progress, so the new name is added but not used to start another thread.
		if(hasSources()) {
			addSource(sourceName);
			return;
		}

		addSource(sourceName);
		// a thread can only be started once
		if (playThread == null || playThread.getState() != Thread.State.NEW) {
			playThread = new Thread(playSilenceTask);
		}

		playThread.start();
	}

	/**
	 * Returns while other names remain. With none left, a stop failure is swallowed and the player
	 * is released and nulled, so the next request builds a new one inside the task.
	 */
	public synchronized void releasePlayback(String sourceName)
	{
		removeSource(sourceName);
		if(hasSources())
			return;

		if(mediaPlayer == null) return;

		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}catch (Exception ex){}

		AppLogger.log("ACME-UI mediaplayer", "stopmedia");
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Takes the same lock as requestPlayback, so the thread waits until requestPlayback returns.
	 * It re-checks the names, so a release that ran first makes it quit. It also returns when the
	 * player is already playing.
	 */
	Runnable playSilenceTask = new Runnable(){
		public void run(){
			synchronized (SilencePlayer.this) {
			try {
				if (!hasSources()) {
					return;
				}
				String songName = "mmpsilence.wav";
				AssetFileDescriptor assetFileDescr = WAApplication.instance.getAssets().openFd(songName);

				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				if(mediaPlayer.isPlaying()){
					return;
				}

				AppLogger.log("ACME-UI mediaplayer", "playmedia");
				// The asset is played as a slice of its file descriptor, starting at its offset
				// and running for its length.
				mediaPlayer.setDataSource(assetFileDescr.getFileDescriptor(), assetFileDescr.getStartOffset(), assetFileDescr.getLength());
				// Looping keeps it playing until releasePlayback stops it.
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			}
		}
	};
}
