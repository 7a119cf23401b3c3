/*
 * Shows bass, treble and, on some device models, a virtual-surround setting for the last selected
 * device as seek bars, and sends each change to that device as a text command. While the screen is
 * alive, a background thread asks the device for its settings every three seconds and then
 * refreshes the bars on the UI thread from the values cached on the shared device item. Releasing
 * a bar writes the new value into that same device item before sending it. onCreate must run
 * initViews before bindListeners and loadValues, because both use the views it looks up.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.debug.DebugLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;

public class BassTrebleActivity extends Activity{
	private Resources resources;
    private Button backButton;
    private SeekBar bassBar;
    private SeekBar trebleBar;
    private SeekBar virtualBar;
    TextView bassLabel;
    TextView trebleLabel;
    private TextView titleView;
    StatusPollThread pollThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bass_treble);
		resources = WAApplication.instance.getResources();
		initViews();
		bindListeners();
		loadValues();
	}
	
	/**
	 * Reads the cached values from the shared last device and moves the bars. It returns without
	 * changing anything when no device is set or when bass_trebleResult is null or empty, so the
	 * bars keep their previous or default positions until a result is present.
	 */
	private void updateSeekBars(){
		DeviceItem deviceItem = WAApplication.instance.lastDevice;
    	if(deviceItem == null) return;
    	if(deviceItem.bass_trebleResult == null || deviceItem.bass_trebleResult.length() == 0) return;
    	
    	// The virtual-surround row is only ever made visible here, for projects starting with
    	// either prefix; nothing in this class hides it again.
    	if(deviceItem.project.startsWith("AudioPro_A26") || deviceItem.project.startsWith("AudioPro_A36")){
    		findViewById(R.id.ll_vs).setVisibility(android.view.View.VISIBLE);
    	}
		// For example, a stored bass of -2 puts the bass bar at 3, and a stored 5 puts it at 10,
		// the bar's maximum.
		int bass = deviceItem.bassValue;
		int treble = deviceItem.trebleVlue;
		
		int virtual = deviceItem.vsValue;
		DebugLogger.log("MUZO-UI", "bassValue: " + bass + "   trebleValue: " + treble + "   virtualValue: " + virtual);
		// bass and treble values are offset by 5 to fit the 0..10 seek bars
		bassBar.setProgress(bass + 5);
		trebleBar.setProgress(treble + 5);
		// The virtual value is used as the progress unchanged, on a 0..3 bar.
		virtualBar.setProgress(virtual);
	}
	
	// Asks the device for its current sound settings every 3 seconds and refreshes the seek bars
	class StatusPollThread extends Thread{
		/**
		 * Cleared by setRunning(false) from onDestroy. The loop only checks it between iterations,
		 * so the thread can finish one more sleep and UI refresh after the activity is destroyed.
		 */
		private boolean running = true;
		public void setRunning(boolean isRunning){
			this.running = isRunning;
		}
		private final String getCommand = "MCU+PAS+GET&";
		@Override
		public void run() {
			while(running){
				try{
					DeviceItem deviceItem = WAApplication.instance.lastDevice;
			    	// A missing device, service or client ends the thread rather than skipping one
			    	// round. pollThread stays non-null, so onResume does not start a new thread
			    	// for this activity instance.
			    	if(deviceItem == null) return;
			    	DeviceService deviceService = CallbackRegistry.getInstance().getService(deviceItem.uuid);
			    	if(deviceService == null) return;
			    	if(deviceService.getClient() == null) return;
					deviceService.getClient().send(getCommand);
					// The sleep comes after the send, so the first request goes out at once and
					// the bars refresh about three seconds after each request.
					sleep(3000);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Handed to the UI thread, also after a failed send or interrupted sleep.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateSeekBars();
					}
				});
			}
		}
		
	}

    public void initViews() {
    	backButton = (Button) this.findViewById(R.id.vback);
    	titleView = (TextView) this.findViewById(R.id.vtitle);
    	bassBar = (SeekBar) this.findViewById(R.id.sb_bass);
    	trebleBar = (SeekBar) this.findViewById(R.id.sb_treble);
    	virtualBar = (SeekBar) this.findViewById(R.id.sb_vs);
    	bassLabel = (TextView) this.findViewById(R.id.treble);
    	trebleLabel = (TextView) this.findViewById(R.id.bass);
    	if(bassLabel != null) bassLabel.setText(SkinStrings.getString("audiopro_setting_Bass"));
    	if(trebleLabel != null) trebleLabel.setText(SkinStrings.getString("audiopro_setting_Treble"));
    	titleView.setText(SkinStrings.getString("devicelist_Bass___Treble").toUpperCase());
    	// Bass and treble bars run 0..10 to hold device values -5..5; the virtual bar runs 0..3.
    	bassBar.setMax(10);
    	trebleBar.setMax(10);
    	virtualBar.setMax(3);
    	
	}

	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each bar sends only when the finger is lifted, not on every progress step, so one drag
		// produces one command.
		virtualBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				sendVirtualValue(progress);
			}});
		
		bassBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Maps the 0..10 progress back to -5..5, e.g. progress 3 sends -2.
				sendBassValue(progress - 5);
			}});
		
		trebleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				sendTrebleValue(progress - 5);
			}});
		
	}
	
	/**
	 * All three send methods follow one pattern: update the cached value on the last device, build
	 * a command with a two-digit field, then send it through the service registered for the
	 * device's uuid. The cache is written before the service checks, so it changes even when
	 * nothing can be sent.
	 */
	private void sendVirtualValue(int value){
		DeviceItem deviceItem = WAApplication.instance.lastDevice;
		if(deviceItem == null) return;
		WAApplication.instance.lastDevice.vsValue = value;
		// Progress 2 gives MCU+PAS+V02&.
		String command = String.format("MCU+PAS+V%02d&", value);
		DebugLogger.log("MUZO-UI", "VIRTUAL  command: " + command);
		DeviceService deviceService = CallbackRegistry.getInstance().getService(deviceItem.uuid);
		if(deviceService == null) return;
		if(deviceService.getClient() == null) return;
		deviceService.getClient().send(command);
	}

	private void sendBassValue(int value){
		DeviceItem deviceItem = WAApplication.instance.lastDevice;
		if(deviceItem == null) return;
		WAApplication.instance.lastDevice.bassValue = value;
		// %02d pads to width two: 3 gives MCU+PAS+B03&, while -2 already has two characters and
		// gives MCU+PAS+B-2&.
		String command = String.format("MCU+PAS+B%02d&", value);
		DebugLogger.log("MUZO-UI", "BASS  command: " + command);
		DeviceService deviceService = CallbackRegistry.getInstance().getService(deviceItem.uuid);
		if(deviceService == null) return;
		if(deviceService.getClient() == null) return;
		deviceService.getClient().send(command);
	}
	
	private void sendTrebleValue(int value){
		DeviceItem deviceItem = WAApplication.instance.lastDevice;
		if(deviceItem == null) return;
		WAApplication.instance.lastDevice.trebleVlue = value;
		String command = String.format("MCU+PAS+T%02d&", value);
		DebugLogger.log("MUZO-UI", "TREBLE command: " + command);
		DeviceService deviceService = CallbackRegistry.getInstance().getService(deviceItem.uuid);
		if(deviceService == null) return;
		if(deviceService.getClient() == null) return;
		deviceService.getClient().send(command);
	}

	public void loadValues() {
		updateSeekBars();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps one poll thread per activity instance across repeated resumes;
		// pausing does not stop it, only onDestroy does.
		if(pollThread == null){
			pollThread = new StatusPollThread();
			pollThread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pollThread != null){
			pollThread.setRunning(false);
			pollThread = null;
		}
	}
}
