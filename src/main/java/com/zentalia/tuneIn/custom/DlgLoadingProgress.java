/*
 * Shows a borderless, centered loading dialog with a looping frame animation and a caption that
 * starts as a fixed wait message. The constructor styles the window, then init inflates the
 * layout, finds the caption and image, and starts the animation. The public methods only change
 * the caption afterwards.
 */
package com.zentalia.tuneIn.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.res.Res2;

public class DlgLoadingProgress extends Dialog {
	
	TextView vtitle;
	ImageView vimg;

	
	public DlgLoadingProgress(Context context) {
		super(context);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// requestFeature must run before setContentView, which is why the window setup comes
		// before init.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init(context);
	}
	
	
	public void setFontBold() {
		vtitle.getPaint().setFakeBoldText(true);
	}
	
	private void init(Context context) {
		setContentView(LayoutInflater.from(context).inflate(Res2.LayoutRes.dlg_loading_prog, null));
		vtitle = (TextView) findViewById(Res2.IdRes.vtitle);
		vtitle.setText("请稍后");
		vimg = (ImageView) findViewById(Res2.IdRes.vimg);
		// The image's background must be an AnimationDrawable or this cast throws
		// ClassCastException. setOneShot(false) keeps the animation looping.
		AnimationDrawable animationDrawable = (AnimationDrawable) vimg.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
	}
	

	
	public DlgLoadingProgress setDlgTitle(String title) {
		// A null title hides the caption rather than showing empty text. Returning this lets calls
		// be chained.
		if (title != null) {
			vtitle.setVisibility(View.VISIBLE);
			vtitle.setText(title);
		}else {
			vtitle.setVisibility(View.GONE);
		}
		return this;
	}


	public void setGravity() {
		vtitle.setGravity(Gravity.LEFT);
	}

}
