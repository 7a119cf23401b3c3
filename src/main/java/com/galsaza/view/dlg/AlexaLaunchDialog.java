/*
 * A skinned one-button dialog. OK checks whether the target app package is installed, launches it
 * if so and otherwise opens that package's store page, then dismisses. The title, message and
 * button text come from SkinStrings, and the title and button use a bold font file.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

public class AlexaLaunchDialog extends Dialog{

	private TextView titleView, messageView, okButton;
	private Context context;
	
	public AlexaLaunchDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before bindViews, because findViewById needs it.
		setContentView(layoutId());
		bindViews();
		bindListeners();
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		okButton = (TextView) findViewById(R.id.tv_ok);
		SkinViews.setTextWithFont(titleView, SkinStrings.getString("spotify_Link_Music_Service"), "fonts/Helvetica-Bold.otf");
		SkinViews.setTextWithFont(okButton, SkinStrings.getString("OK"), "fonts/Helvetica-Bold.otf");
		messageView.setText(SkinStrings.getString("spotify_We_will_launch_the_Alexa_mobile_app__which_will_allow_you_to_link_your_favorite_music_services_to_th"));
	}
	
	private void bindListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first call only checks that a launch intent exists; the second call, with
				// true, starts it.
				if (launchAmazonApp(false)) {
					launchAmazonApp(true);
				} else {
					openStorePage();
				}
				
				dismiss();
			}
		});
	}
	
	private boolean launchAmazonApp(boolean launch) {
		// The lookup uses the application's package manager, so the check works even when context
		// is null; starting the activity still needs a non-null context.
		PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage("com.amazon.dee.app");
		if (launchIntent != null) {
			if (launch && context != null) {
				context.startActivity(launchIntent);
			}
			return true;
		} 
		
		return false;
	}
	
	private void openStorePage() {
		// With no context there is nothing to start the view intent from, so nothing opens.
		if (context == null) return;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Store page for the same package looked up in launchAmazonApp.
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
		context.startActivity(intent);
	}
	
	private int layoutId() {
		return R.layout.spotify_dialog_layout;
	}

}
