/*
 * A one-button hint dialog whose text has the app name formatted into it, plus a never-show-again
 * checkbox. When OK is tapped with the box checked, PLAY_HINT is saved as true in the
 * SP_LOCAL_MUSIC_PLAY preferences. The overridden show() then skips the dialog for good, and it
 * also skips it whenever AppConfig.showLocalMusicHint is false.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;

import config.AppConfig;

public class LocalMusicHintDialog extends Dialog {

	private TextView titleView, okButton;
	CheckBox checkBox;
	
	private Context context;
	SharedPreferences prefs = null;

	public LocalMusicHintDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		// Preferences are opened in the constructor, so isHintDismissed and show work before
		// onCreate has run.
		prefs = context.getSharedPreferences("SP_LOCAL_MUSIC_PLAY", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(layoutId());
		bindViews();
		bindListeners();
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		checkBox = (CheckBox) findViewById(R.id.check);
		okButton = (TextView) findViewById(R.id.tv_ok);
		String strTitle=SkinStrings.getString("mymusic_To_ensure_a_continuous_connection_to_the_speaker_in_stand_by_mode__we_recommend_switching_off_batter");
		// Inserts the app name into the format placeholder of the skinned hint text.
		strTitle=String.format(strTitle, SkinStrings.getString("app_name"));

		titleView.setText(strTitle);
		okButton.setText(SkinStrings.getString("OK"));
		checkBox.setText(SkinStrings.getString("mymusic_Never_show_this_hint_again_"));
	}

	
	private void bindListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox.isChecked() && prefs != null) {
					// Only a checked box writes the flag, and only as true; commit writes it
					// synchronously before the dialog is dismissed.
					prefs.edit().putBoolean("PLAY_HINT", true).commit();		
				}
				dismiss();
			}
		});
	}
	
	public boolean isHintDismissed(){
		if (prefs==null) {
			return false;
		}
		return prefs.getBoolean("PLAY_HINT", false);
	}

	
	@Override
	public void show() {
		// The saved flag is checked first, then the config switch; either one can keep the dialog
		// from showing.
		if (isHintDismissed())
			return;
		if (AppConfig.showLocalMusicHint) {
			super.show();
		}
	}
	
	private int layoutId() {
		return R.layout.layout_dialog_local_music;
	}

}
