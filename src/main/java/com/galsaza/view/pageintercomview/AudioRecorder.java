/*
 * Captures mono 16-bit PCM from the microphone on an AsyncTask and hands each chunk to the
 * attached AlexaVoiceFragment for volume display and sending. The shared instance holds the mode,
 * the fragment and a recording flag: a caller sets the fragment and mode, sets recording to true,
 * then calls startRecording, and ends capture by setting recording to false. The sample rate is
 * 16000 Hz in Alexa mode and 8000 Hz otherwise.
 */
package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.amazon.AlexaVoiceFragment;

public class AudioRecorder {
	private static AudioRecorder instance = null;

	private RecordTask recordTask = null;
	/**
	 * The background loop checks only this flag between reads, so setting it false is what ends
	 * capture; if it is false when the task starts, the recorder starts and stops at once.
	 */
	private boolean recording = false;
	/**
	 * Cast to AlexaVoiceFragment inside the recording loop and its error path, so it has to be
	 * one.
	 */
	private Fragment fragment = null;
	
	private int audioMode = SpeakerItem.MODE_INTERCOM;
	
	private AudioRecorder(){
		
	}
	
	public void setAudioMode(int mode){
		audioMode = mode;
	}
	
	public static AudioRecorder getInstance(){
		if(instance == null){
			instance = new AudioRecorder();
		}
		
		return instance;
	}
	
	public void setFragment(Fragment fragment){
		this.fragment = fragment;
	}
	
	public void setRecording(boolean recording){
		this.recording = recording;
	}
	
	/**
	 * Only one task runs at a time: while recordTask is set, further calls do nothing until
	 * stopRecording or cancelRecording clears it.
	 */
	public void startRecording(){
		if(recordTask == null){
			recordTask = new RecordTask();
			recordTask.execute();
		}
	}
	
	public void stopRecording(){
		if(recordTask != null){
			recordTask.cancel(true);
			recordTask = null;
		}
	}
	
	public void cancelRecording(){
		if(recordTask != null){
			recordTask.cancel(true);
			recordTask = null;
		}
	}
	
	class RecordTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... voids) {
			return recordLoop(voids);
		}

		@Override
		protected void onPostExecute(Void result) {
			postResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			reportProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected void postResult(Void result){
			super.onPostExecute(result);
		}
	    
		protected Void recordLoop(Void... voids){
			AudioRecord audioRecord = null;
			try{
				int mode = 8000;
				if(audioMode == SpeakerItem.MODE_ALEXA){
					mode = 16000;
		        }

		        int frequency = mode;
		        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		        
		        int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfig, audioEncoding);
		        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfig, audioEncoding, bufferSize);
		        // The read buffer matches the minimum buffer size, so each read returns at most
		        // that many bytes.
		        byte[] buffer = new byte[bufferSize];
		        
		        // Chunk counter starting at 1, passed with each chunk to the fragment and
		        // published as progress.
		        int i = 1;
		        AppLogger.log("AMAZON-ALEXA", "startRecording: " + System.currentTimeMillis());
		        audioRecord.startRecording();
		        AppLogger.log("AMAZON-ALEXA", "after startRecording: " + System.currentTimeMillis());
		        while (recording)
		        {
		        	int length = audioRecord.read(buffer, 0, buffer.length);
		        	
		        	((AlexaVoiceFragment)fragment).onVolumeData(buffer, length, i);
		        	((AlexaVoiceFragment)fragment).sendAudio(buffer, length, i);
		        	
		        	publishProgress(i);
		        	i = i + 1;
				}

		        
		        audioRecord.stop();
		        AppLogger.log("AMAZON-ALEXA", "stopRecording: " + System.currentTimeMillis());
			} catch(Exception e) {
				// Any failure, including a recorder that cannot be created or started, is reported
				// to the fragment as a permission error.
				e.printStackTrace();
				AppLogger.log("AMAZON-ALEXA", "Exception: " + e.getLocalizedMessage());
				((AlexaVoiceFragment)fragment).showPermissionError();
			} finally {
				// Released on every exit path, so the microphone is freed even after an exception.
				if(audioRecord != null){
					audioRecord.release();
				}
			}
	        
	        return null;
		}
		
		protected void reportProgress(Integer... values){
			super.onProgressUpdate(values);
		}
	}
}
