/*
 * Presents a centred, non-cancelable dialog with two radio choices, English and Chinese, and
 * reports the choice as a locale code through a LanguageListener. The view is built and its
 * listeners wired in the constructor, so setLanguage and setTitleText can be called right after
 * construction. The buttons never dismiss the dialog themselves; the listener receives the dialog
 * and must close it.
 */
package com.galsaza.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils2;

@SuppressLint({ "DefaultLocale" })
public class LanguageSettingDialog extends Dialog {
	TextView titleView;
	RadioGroup languageGroup;
	RadioButton enRadio;
	RadioButton chRadio;
	Button cancelButton;
	Button confirmButton;

	private Context context;

	private String language = "";


	public LanguageSettingDialog(Context context) {
		super(context);
		this.context = context;
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// The no-title feature is requested before setContentView, as Android requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.setCanceledOnTouchOutside(false);
		// Neither outside touches nor the back key close the dialog, leaving the two buttons as
		// the only way out.
		this.setCancelable(false);
		setContentView(buildView());
	}

	public void setLanguage(String language) {
		this.language = language;
		// Matching is a case-insensitive substring check. "en_US" becomes "EN_US" and selects
		// English, while any other value, such as "zh_cn" or an empty string, selects Chinese. A
		// null argument fails at toUpperCase.
		if (this.language.toUpperCase().contains("EN_US")) {
			enRadio.setChecked(true);
			chRadio.setChecked(false);

		} else {
			enRadio.setChecked(false);
			chRadio.setChecked(true);
		}

	}

	public void setTitleText(String text) {
		if (titleView != null)
			titleView.setText(text);
	}

	private View buildView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_device_language_setting, null);

		ViewUtils2.styleViews((ViewGroup) view);
		titleView = (TextView) view.findViewById(R.id.vtitle);
		cancelButton = (Button) view.findViewById(R.id.lan_cancel);
		confirmButton = (Button) view.findViewById(R.id.lan_confirm);
		languageGroup = (RadioGroup) view.findViewById(R.id.lan_group);
		enRadio = (RadioButton) view.findViewById(R.id.lan_group_en);
		chRadio = (RadioButton) view.findViewById(R.id.lan_group_ch);

		cancelButton.setText(SkinStrings.getString("devicelist_Cancel"));
		confirmButton.setText(SkinStrings.getString("devicelist_Confirm"));
		enRadio.setText(SkinStrings.getString("content_English"));
		chRadio.setText(SkinStrings.getString("content_Chinese"));
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// English reports "en_us" and Chinese reports "zh_cn"; if neither radio is
					// checked, nothing is reported.
					if (enRadio.isChecked()) {
						listener.onConfirm(LanguageSettingDialog.this, "en_us");
					} else if (chRadio.isChecked()) {
						listener.onConfirm(LanguageSettingDialog.this, "zh_cn");
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only notifies; closing the dialog is left to the listener.
				if (listener != null)
					listener.onCancel(LanguageSettingDialog.this);
			}
		});
		return view;

	}

	LanguageListener listener;

	public void setListener(LanguageListener l) {
		this.listener = l;
	}

	public static interface LanguageListener {
		public void onConfirm(Dialog dialog, String language);

		public void onCancel(Dialog dialog);
	}

}
