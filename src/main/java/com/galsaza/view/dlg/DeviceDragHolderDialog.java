/*
 * Displays a full-width dialog anchored to the bottom of the screen, inflated from a drag-holder
 * layout with a header and back and more icons. The constructor inflates and sets the content,
 * then binds views and positions the window, wires the back icon to dismiss, and applies the
 * background. These steps run in that order because each later step reads fields set by the
 * earlier ones.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsaza.qasplayer.R;

public class DeviceDragHolderDialog extends Dialog {

	private View rootView;
	
	private ImageView dragHolderView;
	private RelativeLayout headerView;
	private ImageView backView;
	private ImageView moreView;// um usei ate agora
	
	Context context;
	public DeviceDragHolderDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.dlg_device_dragholder, null);
		this.setContentView(rootView);
		
		initViews();
        setListeners();
        applyBackground();
	}
	
	private void initViews() {
		
        dragHolderView = (ImageView) rootView.findViewById(R.id.vdev_drag_holder);
		backView = (ImageView) rootView.findViewById(R.id.vback);
		moreView = (ImageView) rootView.findViewById(R.id.vmore);
		headerView = (RelativeLayout) rootView.findViewById(R.id.vheader);
		
		// 设置窗口位置
		Window dialogWindow = this.getWindow();
		// Full width, height wrapping the content, and gravity at the bottom, so the layout rises
		// from the lower edge of the screen.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		
	}
	
	private void setListeners() {
        // If the layout has no back view, no click handler is attached and this icon-based close
        // is unavailable.
        if(backView != null) {
        	backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
        }
	}
	
	private void applyBackground() {
		//背景颜色
		rootView.setBackgroundResource(R.drawable.global_backgound_an);
    }	
}
