/*
 * Builds a themed dialog with a title, message, icon, text input and cancel/confirm buttons, and
 * reports the outcome through an InputListener. Views are looked up only in onCreate, which
 * Android runs when the dialog is first created or shown. As a result, the null-guarded setters
 * silently do nothing if they are called before that. Both buttons share one click listener that
 * hides the keyboard, calls the listener and then dismisses.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;

public class CustomInputDialog extends Dialog {
	public TextView titleView;
	public TextView messageView;
	public EditText inputView;
	public Button cancelButton;
	public Button confirmButton;
	public Context context;
	ImageView iconView;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity. Dismissal sits inside the listener check, so
			// without an InputListener the buttons hide the keyboard but leave the dialog open.
			if(v == cancelButton) {
				hideKeyboard();
				if(listener != null) {
					listener.onCancel();
					CustomInputDialog.this.dismiss();
				}
			}else if(v == confirmButton) {
				hideKeyboard();
				String text = inputView.getText().toString();
				if(listener != null) {
					// Confirm reports the entry with surrounding whitespace removed; for example,
					// "  abc " becomes "abc".
					listener.onConfirm(text==null?"":text.trim());
					CustomInputDialog.this.dismiss();
				}
			}
		}
	};

	public CustomInputDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_custom_input);
		initViews();
		// Runs after initViews because it needs the bound buttons.
		applyButtonBackgrounds();
	}

	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.title);
		cancelButton = (Button) this.findViewById(R.id.vcancel);
        inputView = (EditText) this.findViewById(R.id.et_input);
		confirmButton = (Button) this.findViewById(R.id.vconfirm);
		messageView = (TextView) this.findViewById(R.id.tv_message);
		iconView = (ImageView) this.findViewById(R.id.iv_icon);
		// Confirm gets a default label here; a later setConfirmText call overrides it.
		confirmButton.setText(SkinStrings.getString("devicelist_Confirm"));
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
	}
	
	private void applyButtonBackgrounds() {	
		// Each button background is a SkinStrings drawable tinted with a two-colour state list
		// built from the given colours.
		Drawable backBtnDrawable = SkinStrings.tintDrawable(SkinStrings.getDrawable("global_button_002_highlighted_an"), SkinStrings.createColorList(Color.GRAY, Color.LTGRAY));
		if(cancelButton != null) {
			cancelButton.setBackground(backBtnDrawable);
		}
		
		Drawable deleteDrawable = SkinStrings.tintDrawable(SkinStrings.getDrawable("global_button_001_default_an"), SkinStrings.createColorList(Color.BLACK, Color.GRAY));
		if(confirmButton != null) {
			confirmButton.setBackground(deleteDrawable);
		}
    }
	
	public void hideKeyboard(){
		 InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // The keyboard is hidden only while the input method is active. HIDE_NOT_ALWAYS leaves it
		 // open if it was shown with SHOW_FORCED.
		 if(imm.isActive()&imm!=null){
			    imm.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		 }
	}
	
	public void setMessage(String msg) {
		if(messageView != null) 
			messageView.setText(msg);
	}
	
	
	public void setMessageColor(int color) {
		if(messageView != null)
			messageView.setTextColor(color);	
	}
	
	public void setCancelText(String text) {
		if(cancelButton != null) 
			cancelButton.setText(text);
	}
	
	public void setCancelTextColor(int color) {
		if(cancelButton != null) 
			cancelButton.setTextColor(color);
	}

	public void setConfirmText(String text) {
		if(confirmButton != null) 
			confirmButton.setText(text);
	}
	
	public void setConfirmTextColor(int color) {
		if(confirmButton != null) 
			confirmButton.setTextColor(color);
	}
	
	public void setTitleText(String text) {
		if(titleView != null)
			titleView.setText(text);
	}
	
	private InputListener listener;
	public void setListener(InputListener l) {
		this.listener = l;
	}
	public static interface InputListener {
		void onCancel();
		void onConfirm(String txt);
	}
	
}
