/*
 * A configurable message dialog with a title, a message, and either a single confirm button or a
 * cancel/option pair, switched by setButtonsVisible. Style fields hold resource ids until
 * applyStyle resolves them onto the views; this runs in onCreate and again from setStyle. Views
 * are bound only in onCreate, which the first show() triggers, so callers such as
 * MessageDialogManager call show() before the text setters. None of the buttons dismiss the
 * dialog; clicks only go to the confirm listener or to the MessageDialogListener.
 */
package com.galsaza.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils;

public class MessageDialog extends Dialog {
	public TextView title;
	public TextView message;
	public Button confirmButton;
	
	public Button cancelButton;
	public Button optionButton;
	private LinearLayout buttonLayout;
	private View line1;
	private View line2;
	private View splitView;
	private LinearLayout contentLayout;
	private Resources resources = null;
	
	/**
	 * Style defaults as resource ids for background, colors and dimensions; applyStyle resolves
	 * them each time it runs.
	 */
	private int backgroundRes = R.drawable.dialog_message;
	private int titleColor = R.color.black;
	private int titleSize = R.dimen.font_20;
	private boolean titleBold = true;
	
	private int messageColor = R.color.black;
	private int messageSize = R.dimen.font_16;
	private boolean messageBold = false;
	
	private int confirmColor = R.color.blue;
	private int confirmSize = R.dimen.font_20;
	private boolean confirmBold = true;
	private int confirmBg = R.drawable.iheart_button_5_select;
	
	private int cancelColor = R.color.blue;
	/**
	 * Tells applyStyle whether cancelColor is a plain color value or a resource id; it becomes
	 * true in setCancelTextAndColor and is never reset.
	 */
	private boolean cancelColorIsValue = false;
	private int cancelSize = R.dimen.font_20;
	private boolean cancelBold = true;
	private int cancelBg = R.drawable.iheart_button_6_select;
	
	private int optionColor = R.color.blue;
	private boolean optionColorIsValue = false;
	private int optionSize = R.dimen.font_20;
	private boolean optionBold = true;
	private int optionBg = R.drawable.iheart_button_7_select;
	
	private MessageDialogListener listener;
	
	private View.OnClickListener confirmClickListener;
	/**
	 * Read only by applyMode; with the default 1 no flags change.
	 */
	private int mode = 1;
	
	
	public MessageDialog(Context context, int theme) {
		super(context, theme);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources must be set before applyStyle and setCancelTextAndSize resolve ids with them.
		resources = WAApplication.instance.getResources();
		
		// Order matters: views must be bound before the listeners and the style are applied, and
		// applyMode runs before applyStyle because it changes bold flags that applyStyle reads.
		setContentView(layoutId());
		
		bindViews();
		bindListeners();
		
		applyMode();
		applyStyle();
		
		
	}
	
	private void bindViews() {
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		confirmButton = (Button) findViewById(R.id.btn_message_dlg);
		buttonLayout = (LinearLayout) findViewById(R.id.layout_two_btn);
		cancelButton = (Button) findViewById(R.id.vcancel);
		optionButton = (Button) findViewById(R.id.voption);
		line1 = findViewById(R.id.vline1);
		line2 = findViewById(R.id.vline2);
		splitView = findViewById(R.id.split);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		
		// Clears any text from the layout, so an unset title or message shows as empty.
		title.setText("");
		message.setText("");
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A confirm tap does nothing without a listener, and the dialog stays open either
				// way.
				if(confirmClickListener != null) {
					confirmClickListener.onClick(v);
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and option taps only notify the listener and do not dismiss the dialog.
				if (listener != null) {
					listener.clickCancel();
				}
			}
		});
		
		optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickOption();
				}
			}
		});
	}
	
	private void applyMode() {
		if (mode == 1) {
			
		} else if (mode == 2){
			// In mode 2, the option button loses bold and the message gains it before applyStyle
			// draws them.
			optionBold = false;
			messageBold = true;
			
		}
	}
	
	/**
	 * Type 1 uses dlg_msg_bg for the window, content, cancel and option backgrounds, and any other
	 * value uses dialog_message; the confirm background is not touched. It needs onCreate to have
	 * run, because applyStyle uses the views and resources.
	 */
	public void setStyle(int type) {
		if (type == 1) {
			cancelBg = R.drawable.dlg_msg_bg;
			backgroundRes = R.drawable.dlg_msg_bg;
			optionBg = R.drawable.dlg_msg_bg;
			
		} else {
			cancelBg = R.drawable.dialog_message;
			backgroundRes = R.drawable.dialog_message;
			optionBg = R.drawable.dialog_message;
		}
		applyStyle();
	}
	
	private void applyStyle() {
		// The same drawable goes on both the window and the content layout.
		getWindow().setBackgroundDrawableResource(backgroundRes);
		contentLayout.setBackgroundResource(backgroundRes);
		
		// Colors here are resource ids, except cancel and option colors stored as plain color
		// values by the setters below.
		title.setTextColor(resources.getColor(titleColor));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(titleSize));
		title.getPaint().setFakeBoldText(titleBold);
		
		
		message.setTextColor(resources.getColor(messageColor));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(messageSize));
		message.getPaint().setFakeBoldText(messageBold);
		
		// This resets the confirm and message colors to their resource values, so colors set
		// directly by setConfirmTextAndColor or setMessageColor are lost on a later setStyle.
		confirmButton.setTextColor(resources.getColor(confirmColor));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(confirmSize));
		confirmButton.getPaint().setFakeBoldText(confirmBold);
		confirmButton.setBackgroundResource(confirmBg);
		
		cancelButton.setTextColor(cancelColorIsValue ? cancelColor : resources.getColor(cancelColor));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(cancelSize));
		cancelButton.getPaint().setFakeBoldText(cancelBold);
		cancelButton.setBackgroundResource(cancelBg);
		
		optionButton.setTextColor(optionColorIsValue ? optionColor : resources.getColor(optionColor));
		optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(optionSize));
		optionButton.getPaint().setFakeBoldText(optionBold);
		optionButton.setBackgroundResource(optionBg);

	}
	
	//--------------------------------------------------------------------------------
	//interface method
	//--------------------------------------------------------------------------------
	public void setTitleText(String title) {
		// An empty title is GONE and frees its space, while an empty message in setMessage is only
		// INVISIBLE and keeps its space.
		if (!StringUtils.isEmpty(title)){
			this.title.setVisibility(View.VISIBLE);
			this.title.setText(title);
		}
		else{
			this.title.setVisibility(View.GONE);
		}
	}
	
	public void setTitleMultiline() {
		title.setSingleLine(false);
	}
	
	
	public void setMessage(String message) {
		if (!StringUtils.isEmpty(message)){
			this.message.setVisibility(View.VISIBLE);
			this.message.setText(message);
		}
		else{
			this.message.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * A plain color value set straight on the view and not stored, so a later applyStyle brings
	 * back messageColor.
	 */
	public void setMessageColor(int color){
		this.message.setTextColor(color);
	}
	
	
	public void setConfirmText(String text) {
		// Before onCreate the button is null and the call is ignored; empty text leaves the
		// current label.
		if (confirmButton != null && !StringUtils.isEmpty(text)) {
			confirmButton.setText(text);
		}
	}
	
	public void setConfirmTextAndColor(String name, int color){
		if (confirmButton != null && !StringUtils.isEmpty(name)) {
			confirmButton.setText(name);
			confirmButton.setTextColor(color);
		}
	}
	
	public void setConfirmClickListener(View.OnClickListener listener) {
		confirmClickListener = listener;
	}
	
	public void setListener(MessageDialogListener listener) {
		this.listener = listener;
	}
	
	public void setCancelText(String name) {
			// No null check, so this needs onCreate to have run.
			cancelButton.setText(name);
		
	}
	
	public void setCancelTextAndColor(String name, int color){

		cancelButton.setText(name);
		// Stored as a plain color value, which later calls to applyStyle use directly.
		cancelColor = color;
		cancelColorIsValue = true;
		cancelButton.setTextColor(cancelColor);
	}
	
	public void setOptionText(String name) {
		optionButton.setText(name);
	}
	
	public void setOptionTextAndColor(String name, int color){
		optionButton.setText(name);
		// Stored with the flag so that applyStyle keeps this plain color value.
		optionColor = color;
		optionColorIsValue = true;
		optionButton.setTextColor(optionColor);
	}
	
	public void setCancelTextAndSize(String name,int fontSizeId){
		this.cancelButton.setText(name);
		// The size is applied directly and not stored, so a later applyStyle restores cancelSize.
		this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(fontSizeId));
	}
	
	@SuppressLint("ResourceAsColor")
	public void setOptionTextSizeAndColor(String name, int color, int fontSizeID){
		optionButton.setText(name);
		optionColor = color;
		optionColorIsValue = true;
		optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(fontSizeID));
		optionButton.setTextColor(optionColor);
	}
	
	
	/**
	 * true shows the cancel/option row and hides the single confirm button; false does the
	 * reverse.
	 */
	public void setButtonsVisible(boolean visible){
		if (visible) {
			buttonLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}
		else{
			buttonLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
		}
			
	}
	
	
	/** Names the confirm button, and the option button of the two-button form. */
	public void setConfirmButton(String name, int color) {
		setConfirmTextAndColor(name, color);
		setOptionTextAndColor(name, color);
	}

	//--------------------------------------------------------------------------------
	//listener
	//--------------------------------------------------------------------------------
	public interface MessageDialogListener {
		void clickCancel();
		void clickOption();
	}
	//--------------------------------------------------------------------------------
	//layout id
	//--------------------------------------------------------------------------------
	private int layoutId() {
		return R.layout.message_dialog_layout;
	}
}
