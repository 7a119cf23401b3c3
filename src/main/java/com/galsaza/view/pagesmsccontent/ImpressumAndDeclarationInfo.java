/*
 * Shows either the impressum text (type 1, also the default when the "type" extra is missing) or
 * the declaration text (type 2), with strings taken from SkinStrings. The type chooses the layout
 * in onCreate and the text in bindViews, so both must agree on the same values. The back button
 * finishes the activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;

public class ImpressumAndDeclarationInfo extends Activity {
	private int type = -1;
	private Button backButton;
	private TextView titleView;
	private TextView detailText;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "type" extra defaults to 1, the impressum.
		type = getIntent().getIntExtra("type", 1);
		if(type == 1 ){
			setContentView(R.layout.layout_impressum);
		}else if(type == 2 ){
			setContentView(R.layout.layout_declaration);
		}
		bindViews();
		bindListeners();
		applyTheme();
	}

	public void bindViews() {
		backButton = (Button)findViewById(R.id.vback);
		titleView = (TextView)findViewById(R.id.vtitle);
		titleText = (TextView)findViewById(R.id.title);
		detailText = (TextView)findViewById(R.id.detail);
		if(type == 1){
			titleView.setText(SkinStrings.getString("setting_IMPRESSUM_001"));
			titleText.setText(SkinStrings.getString("setting_IMPRESSUM_001"));
			detailText.setText(SkinStrings.getString("setting_IMPRESSUM_002"));
		}else if(type == 2){
			titleView.setText(SkinStrings.getString("setting_DECLARATION_001"));
			detailText.setText(SkinStrings.getString("setting_DECLARATION_002"));
		}
	}

	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void applyTheme() {
		
	}
}
