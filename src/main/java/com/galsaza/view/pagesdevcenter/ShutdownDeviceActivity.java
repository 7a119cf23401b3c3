/*
 * Sleep timer screen for the last selected device. The seek bar holds seconds from 0 to 3600. On
 * resume the screen asks the device for the remaining time, and releasing the bar after a user
 * drag sends the new value to the device. Both paths end in updateCountdown, which shows either
 * the off label or a CountdownView started from that many seconds. The countdown's one-second tick
 * moves the seek bar along and switches back to the off label in the final second.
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
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.countdownview.CountdownView;

public class ShutdownDeviceActivity extends Activity {
    private Button backButton;
    private TextView titleView;
    private SeekBar seekBar;
    private TextView offView, offLabel, thirtyMinView, sixtyMinView;
    private Resources resources;
    private CountdownView countdownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shutdown_option);

        resources = WAApplication.instance.getResources();
        initViews();
        setListeners();
        initExtras();
    }

    public void initExtras() {

    }

    public void initViews() {
    	countdownView = (CountdownView)this.findViewById(R.id.countdownView);
    	offView = (TextView)this.findViewById(R.id.tvOff);
    	
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        seekBar = (SeekBar) findViewById(R.id.sb_time);
        offLabel = (TextView) findViewById(R.id.vtxt1);
        thirtyMinView = (TextView) findViewById(R.id.vtxt2);
        sixtyMinView = (TextView) findViewById(R.id.vtxt3);

        offView.setText(SkinStrings.getString("devicelist_OFF"));
        titleView.setText(SkinStrings.getString("devicelist_Sleep_Timer").toUpperCase());
        offLabel.setText(SkinStrings.getString("devicelist_OFF"));
        thirtyMinView.setText("30" + SkinStrings.getString("devicelist_Min").toLowerCase());
        sixtyMinView.setText("60" + SkinStrings.getString("devicelist_Min").toLowerCase());

        // Seek bar range is in seconds (up to one hour)
        seekBar.setMax(60 * 60);
        // Starts at 1800 seconds (30 minutes), which is shown until the device replies.
        seekBar.setProgress(30 * 60);
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds only the most recent progress change. setProgress calls from the countdown
            // tick or the device reply set it false, so a timer is sent only when the last change
            // before release came from the user.
            boolean fromUser = false;
            @Override
            public void onProgressChanged(SeekBar seekBar1, int i, boolean b) {
                fromUser = b;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar1) {
                if (fromUser)
                    setTimer(seekBar1.getProgress());
            }
        });
        
        // Ticks every 1000 ms; time is in milliseconds and is divided by 1000 for the bar, so
        // 90000 ms moves it to 90.
        countdownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener()
        {
            @Override
            public void onInterval(CountdownView view, long time)
            {
            	seekBar.setProgress((int)(time/1000));
            	// At 1000 ms or less the off label takes over; for example, a tick at 900 ms hides
            	// the countdown.
            	if (time<=1000) {
                	countdownView.setVisibility(View.INVISIBLE);
                	offView.setVisibility(View.VISIBLE);
				} else {
	            	countdownView.setVisibility(View.VISIBLE);
	            	offView.setVisibility(View.INVISIBLE);
				}
            	
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadCurrentTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ticks so they no longer update views after the activity is gone.
        if (countdownView != null)
            countdownView.stop();
    }

    private void loadCurrentTimer() {
        // With no device no request is sent, and the bar keeps its 30-minute default.
        if (WAApplication.instance.lastDevice == null)
            return;

        WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("devicelist_Please_wait"));

        DeviceCommands.fetchString(WAApplication.instance.lastDevice, new DeviceCommands.StringCallback() {
            @Override
            public void onResult(String response) {
                WAApplication.instance.toggleLoadingDialog(ShutdownDeviceActivity.this, false, null);
                // The response is taken as remaining seconds. A non-numeric body is ignored.
                int timer;
                try {
                    // A reply of " 120 " is trimmed and parsed to 120. A null response becomes the
                    // text "null", which fails to parse and is only logged.
                    timer = Integer.valueOf(String.valueOf(response).trim());
                } catch (NumberFormatException e) {
                    AppLogger.log("DEVICE-OPRATION", "onResult: " + response);
                    return;
                }
                // SeekBar clamps values above its 3600 maximum.
                seekBar.setProgress(timer);
                updateCountdown(timer);
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.toggleLoadingDialog(ShutdownDeviceActivity.this, false, null);
            }
        });
    }

    private void setTimer(final int timer) {
        // Sends the chosen seconds; on success the countdown restarts from the value sent, and the
        // reply body is only logged.
        DeviceCommands.fetchStringByIndex(WAApplication.instance.lastDevice, timer, new DeviceCommands.StringCallback() {
            @Override
            public void onResult(String response) {
                AppLogger.log("DEVICE-OPRATION", "onSuccess: " + response);
                WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, SkinStrings.getString("devicelist_Successfully_Set"));
                updateCountdown(timer);
            }

            @Override
            public void onError(Throwable error) {
                AppLogger.log("DEVICE-OPRATION", "onSuccess: " + error.getMessage());
                WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, SkinStrings.getString("devicelist_Set_fail"));
            }
        });
    }
    
    private void updateCountdown(int timer) {
    	// Stops any running countdown first, so two countdowns never drive the views at once.
    	countdownView.stop();
    	// Zero or a negative value means no timer is set, so only the off label is shown.
    	if (timer<=0) {
    		offView.setVisibility(View.VISIBLE);
    		countdownView.setVisibility(View.INVISIBLE);
		} else {
    		offView.setVisibility(View.INVISIBLE);
    		countdownView.setVisibility(View.VISIBLE);
    		// Converts seconds to milliseconds; 1800 starts a 1,800,000 ms countdown.
    		countdownView.start(timer*1000);
		}
    }
}
