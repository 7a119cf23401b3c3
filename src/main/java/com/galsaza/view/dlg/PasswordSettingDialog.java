/*
 * Shows a full-width, non-cancelable screen for editing a Wi-Fi password, prefilled with the
 * current device's stored password, and reports the result through a PasswordListener. Everything
 * is built in the constructor: the window is sized to the display width, then buildView inflates
 * the layout, sets localized texts and wires the clear, done and back controls. The dialog never
 * dismisses itself. Done and back only call the listener, which is responsible for closing it.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils2;
import config.ThemeColors;

public class PasswordSettingDialog extends Dialog {
	TextView titleView;
	TextView labelView;
	LinearLayout pwdBox;
	EditText pwdInput;
	Button backButton;
	Button doneButton;
	TextView descriptionView;
	PasswordListener listener;
	private View headerView;
	private Context context;

	public PasswordSettingDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle1);
		this.context = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The context is cast to Activity to read the display width, so this dialog must be
		// created with an Activity context.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth();
		getWindow().setAttributes(params);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		setContentView(buildView());
	}

	private View buildView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_device_password_setting_fullscreen, null);
		headerView = view.findViewById(R.id.vheader);
		descriptionView = (TextView) view.findViewById(R.id.textview_description);
		// The header takes the theme's primary colour before the shared view styling runs over the
		// layout.
		headerView.setBackgroundColor(ThemeColors.primaryColor);
		ViewUtils2.styleViews((ViewGroup) view);
		titleView = (TextView) view.findViewById(R.id.vtitle);
		labelView = (TextView) view.findViewById(R.id.pwd_group_label);
		titleView.setText(SkinStrings.getString("devicelist_Wi_Fi_password").toUpperCase());
		labelView.setText(SkinStrings.getString("devicelist_Password_"));
		backButton = ((Button) view.findViewById(R.id.vback));
		doneButton = ((Button) view.findViewById(R.id.vmore));
		pwdBox = ((LinearLayout) view.findViewById(R.id.pwd_group_pwdbox));
		pwdInput = ((EditText) view.findViewById(R.id.pwd_inputer));

		ImageButton clearPassword = (ImageButton) view.findViewById(R.id.cleartext_password);
		pwdInput.setHint(SkinStrings.getString("devicelist_Wi_Fi_password"));
		// Prefills from the last selected device's status, so WAApplication.instance.lastDevice
		// and its devStatus must be set before the dialog is built.
		pwdInput.setText(WAApplication.instance.lastDevice.devStatus.psk);

		if (descriptionView != null)
			descriptionView.setText(SkinStrings
					.getString("devicelist_Other_users_will_join_your_shared_Wi_Fi_network_using_this_password__nThe_password_must_contain_at_l"));
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setBackground(null);
		doneButton.setText(SkinStrings.getString("devicelist_Done"));
		clearPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing only empties the field; no listener is called.
				pwdInput.setText("");
			}
		});
				doneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// With no listener set, a tap does nothing, not even the empty-password
						// toast.
						if (listener != null) {
							// The password is taken exactly as typed, with no trimming, so leading
							// or trailing spaces reach the listener.
							String password = pwdInput.getText().toString();
							// An empty field shows a toast and returns, so the dialog stays open
							// and the listener is not called.
							if(TextUtils.isEmpty(password)) {
				            	WAApplication.instance.showToast((Activity) context, true,SkinStrings.getString("adddevice_Please_enter_the_password"));
				            	return;
				            }
				            if(password.length() == 0)
				            	listener.onPasswordEmpty(PasswordSettingDialog.this);
							else
								listener.onConfirm(PasswordSettingDialog.this, pwdInput.getText().toString());
						}
					}
				});			
				//back
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Back only notifies onCancel; the listener decides whether to dismiss.
						if (listener != null)
							listener.onCancel(PasswordSettingDialog.this);
					}
				});
				return view;
	}

	public void setListener(PasswordListener l) {
		this.listener = l;
	}

	public static interface PasswordListener {
		void onConfirm(Dialog dialog, String password);

		void onCancel(Dialog dialog);

		void onPasswordEmpty(Dialog dialog);
	}

}
