/*
 * A modal loading dialog with a rotating, tinted image and a text label. setLabel only stores the
 * text and color, and each show() applies them and starts the spin; dismiss() stops it. The back
 * key and outside touches cannot close it. onCreate binds the views and sets the font and loading
 * image before the first label is applied.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

import config.AppConfig;
import config.ThemeColors;

public class WaitingDialog extends Dialog {
	ImageView loadingView;
	TextView labelView;
	Context context;
	
	private int textColor = ThemeColors.defaultTextColor;
	Resources resources = WAApplication.instance.getResources();
	private String text = "";
	private int labelColor = ThemeColors.labelTextColor;

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Only stores the values; they reach the view on the next show, which also covers calls made
	 * before the views exist.
	 */
	public void setLabel(String text, int color) {
		this.text = text;
		labelColor = color;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before bindViews, and setupViews uses the bound views.
		setContentView(R.layout.dlg_waiting_new_window);
		this.setCanceledOnTouchOutside(false);
		bindViews();
		setupStub();
		setupViews();
	}
	
	@Override
	public void show() {
		// super.show() runs first because on the first show it triggers onCreate, so labelView and
		// loadingView exist before the label is applied and the spin starts.
		super.show();
		applyLabel();
		startSpinner();
	}
	
	private void applyLabel() {
		if (labelView != null) {
			SkinViews.setText(labelView, text, 0);
			labelView.setTextColor(labelColor);
		}	
	}
	
	@Override
	public void dismiss() {
		// With a null context the dismiss is skipped entirely and the spinner keeps running.
		if (this.context == null) return;
		super.dismiss();
		stopSpinner();
	}
	
	private void startSpinner() {
		// Pivots at the view's centre (0.5 of its width and height) and turns 360° every 2500 ms
		// at a constant rate, repeating without end.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		rotateAnimation.setRepeatMode(Animation.INFINITE);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(2500);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		
		loadingView.startAnimation(rotateAnimation);
	}
	
	private void stopSpinner() {
		// The null checks cover a dismiss before onCreate and a view with no animation running.
		if (loadingView != null && loadingView.getAnimation() != null) {
			loadingView.clearAnimation();
		}
	}
	
	//--------------------------------------------------------------------------------
	//bind views
	//--------------------------------------------------------------------------------
	private void bindViews() {
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		labelView = (TextView) findViewById(R.id.tv_label1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key keeps it from cancelling the dialog.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	//--------------------------------------------------------------------------------
	//set up views
	//--------------------------------------------------------------------------------
	private void setupViews() {
		applyFont();
		applyLoadingImage();
	}
	
	private void applyFont() {
		// The custom body font is applied only when the config enables it; otherwise the layout's
		// font stays.
		if (AppConfig.useCustomFont) {
			FontManager.getInstance().applyFont(labelView, FontConfig.getInstance().getBodyFont());
		}
	}
	
	private void applyLoadingImage() {
		// The loading drawable is looked up by name and tinted with the theme color; it is set
		// only when both the drawable and the view exist, otherwise the layout's image stays.
		Drawable loadingDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "setup_loading");
		
		loadingDrawable = SkinStrings.tintDrawable(WAApplication.instance, 
				loadingDrawable, ThemeColors.loadingTintColor);
		
		if (loadingDrawable != null && loadingView != null) {
			loadingView.setImageDrawable(loadingDrawable);
		}
	}

	//--------------------------------------------------------------------------------
	//set up stub
	//--------------------------------------------------------------------------------
	private void setupStub() {
	}
	
}
