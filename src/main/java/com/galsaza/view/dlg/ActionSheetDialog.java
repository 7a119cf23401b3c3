/*
 * Builds a bottom-anchored sheet of tappable text rows with an optional title and a cancel row.
 * Calls must follow an order: construct, then build() (which creates the Dialog and finds the
 * views), then the setters, then addItem for each row, then showSheet. Most setters use dialog,
 * titleView or cancelView, which are null before build. Rows are created only in showSheet, with
 * backgrounds chosen by position and by whether setTitle was called. Item clicks report a 1-based
 * position.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsaza.qasplayer.R;
import com.galsaza.utils.DensityUtils;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
	private Context context = null;
	private Dialog dialog = null;
	private TextView titleView=null;
	private TextView cancelView=null;
	private LinearLayout contentLayout=null;
	private ScrollView scrollView=null;
	
	/**
	 * Set by setTitle and read in addItemViews to pick row backgrounds, so setTitle must come
	 * before showSheet.
	 */
	private boolean hasTitle=false;
	/**
	 * Stays null until the first addItem; rows keep the order in which they were added.
	 */
	private List<ActionSheetItem> items=null;
	private Display display=null;
	private ActionSheetCancelListener cancelListener=null;
	
	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Kept for build, which uses the display width as the sheet's minimum width.
		display = windowManager.getDefaultDisplay();
	}
	
	/**
	 * 在这里实例化dialog并设置相关样式
	 */
	public ActionSheetDialog build(){
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_actionsheet, null);
		//设置 Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());
		
		//获取自定义Dialog布局中的控件
		scrollView = (ScrollView)view.findViewById(R.id.vscrollview1);
		contentLayout = (LinearLayout)view.findViewById(R.id.vlinearlayout1);
		titleView =(TextView)view.findViewById(R.id.vtitle);
		cancelView = (TextView)view.findViewById(R.id.vcancel);
		// The cancel listener runs before the dismiss; dialog is assigned later in build, but a
		// tap can only come after the dialog is shown.
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener!=null){
					cancelListener.onCancel();
				}
				dialog.dismiss();

			}
		});
		
		//将布局设置给Dialog
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		//获取对话框当前的参数值
		window.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		// With BOTTOM|LEFT gravity, offsets of 0 put the sheet flush against the bottom-left
		// corner.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = 0;// 新位置Y坐标
		window.setAttributes(lp);
		return this;
	}
	
	/**
	 * Needs build first. An empty or null title collapses the title view's min height and padding,
	 * but hasTitle still becomes true, so rows get the titled backgrounds.
	 */
	public ActionSheetDialog setTitle(String title) {
		hasTitle=true;
		if(StringUtils.isEmpty(title))
		{
			titleView.setMinHeight(0);
			titleView.setPadding(0, 0, 0, 0);
		}
		else{
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		
		return this;
	}
	
	/**
	 * 设置Dialog是否可以取消
	 * @param cancel 是否可以取消
	 */
	public ActionSheetDialog setCancelable(boolean cancel){
		// Needs build first, because dialog is null until then.
		dialog.setCancelable(cancel);
		return this;
	}
	
	/**
	 * 设置 取消Cancel的字体颜色
	 * @param color 如：0xff0000ff
	 */
	public ActionSheetDialog setCancelColor(int color){
		cancelView.setTextColor(color);
		return this;
	}
	
	public void setCancelText(String text) {
		// A null text leaves the text that the layout already holds.
		if (text == null) {
			return;
		}
		cancelView.setText(text);
	}
	
	
	
	/**
	 * Sets whether this dialog is canceled when touched outside the window's
	 * bounds. If setting to true, the dialog is set to be cancelable if not
	 * already set.
	 * 
	 * @param canceledOnTouchOutside
	 *            Whether the dialog should be canceled when touched outside the
	 *            window.
	 */
	public ActionSheetDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}
	
	/**
	 * The color is a plain color value passed to setTextColor, not a resource id.
	 */
	public ActionSheetDialog addItem( String name,int color,ActionSheetItemListener listener){
		if(items==null){
			items=new ArrayList<ActionSheetItem>();
		}
		
		items.add(new ActionSheetItem(name, color, listener));
		return this;
	}
	
	private void addItemViews(){
		// With no items, only the title and the cancel row are shown.
		if(items==null||items.size()<=0)
			return;
		
		final int size=items.size();
		// i runs from 1 to size, so positions reported to listeners are 1-based.
		for(int i=1;i<=size;i++){
			
			ActionSheetItem item=items.get(i-1);			
			String text=item.text;
			int color=item.color;
			final ActionSheetItemListener listener=item.listener;
			
			TextView view=new TextView(context);
			view.setText(text);
			view.setHeight((int)context.getResources().getDimension(R.dimen.width_40));
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.font_16));
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			
			
			// With a title, the rows sit under it and never take the top shape: 3 rows with a
			// title get middle, middle, bottom, and without a title they get top, middle, bottom.
			// A single row gets bottom with a title and single without one.
			if(size==1){
				if(hasTitle){
					view.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
				}
				else{
					view.setBackgroundResource(R.drawable.selector_actionsheet_single);
				}				
			}
			else{
				if(hasTitle){
					if(i>=1&&i<size){
						view.setBackgroundResource(R.drawable.selector_actionsheet_middle);
					}
					else{
						view.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
					}					
				}
				else{
					if(i==1){
						view.setBackgroundResource(R.drawable.selector_actionsheet_top);
					}
					else if(i<size){
						view.setBackgroundResource(R.drawable.selector_actionsheet_middle);
					}
					else{
						view.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
					}
				}
			}
			
	        view.setTextColor(color);
	        
	        // The row height for the layout params is the width_20 dimension passed through
	        // DensityUtils.dpToPx.
	        int h=DensityUtils.dpToPx(context,context.getResources().getDimension(R.dimen.width_20));
	        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,h);
	        view.setLayoutParams(lp);
	        
	        // A final copy of i, so each click listener reports its own 1-based row number.
	        final int position=i;
	        view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses only when the row has a listener; tapping a row without one leaves
					// the sheet open.
					if(listener!=null){
						listener.onItemClick(position);
						dialog.dismiss();
					}
				}
			});
	        contentLayout.addView(view);
		}
	}
	
	/**
	 * Needs build first; row views are created here, just before the dialog is shown.
	 */
	public void showSheet(){
		addItemViews();
		dialog.show();
	}
	
	public interface ActionSheetItemListener{
		public void onItemClick(int which);
	}
	
	public interface ActionSheetCancelListener{
		public void onCancel();
	}
	
	/**
	 * One queued row: its text, its plain color value and an optional click listener.
	 */
	public class ActionSheetItem{
		String text="";
		int color;
		ActionSheetItemListener listener=null;
		 
		public ActionSheetItem(String text, int color,
				ActionSheetItemListener listener) {
			super();
			this.text = text;
			this.color = color;
			this.listener = listener;
			
		}		 
	}

	/**
	 * Can be set at any time before the cancel tap, because the click handler reads the field when
	 * the tap happens.
	 */
	public void setCancelListener(ActionSheetCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

}
