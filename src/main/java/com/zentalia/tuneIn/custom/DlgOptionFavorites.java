/*
 * Shows a small centered dialog naming one favorite item, with a single unfavorite button. The
 * constructor sets up the window and finds the two text views. setData then fills the title, sets
 * the button text and attaches a click handler that passes the item's guide id to the
 * OnOptionClickListener.
 */
package com.zentalia.tuneIn.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public class DlgOptionFavorites extends Dialog {

    private TextView dlg_option_favorites_title;
    private TextView dlg_option_favorites_btn;
    private OnOptionClickListener onOptionClickListener;
    private Context mContext;

    public interface OnOptionClickListener{
        void onclick(String guideId);
    }

    public DlgOptionFavorites(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContext = context;
        init(context);
    }

    /**
     * Must run before the button does anything, because the click handler is attached only here.
     * Each call replaces the previous handler, and a null childrenBean throws at getTitle.
     */
    public void setData(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean)
    {
        dlg_option_favorites_title.setText(childrenBean.getTitle());
        dlg_option_favorites_btn.setText(mContext.getResources().getString(Res2.StringRes.tunein_unfavorite));
        dlg_option_favorites_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after setData.
                // Without a listener the click does nothing, and the dialog stays open either way.
                if(onOptionClickListener != null)
                    onOptionClickListener.onclick(childrenBean.getGuideId());
            }
        });
    }

    private void init(Context context){
        setContentView(Res2.LayoutRes.dlg_option_favorites);
        dlg_option_favorites_title = (TextView)findViewById(Res2.IdRes.dlg_option_favorites_title);
        dlg_option_favorites_btn = (TextView)findViewById(Res2.IdRes.dlg_option_favorites_btn);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener){
        onOptionClickListener = listener;
    }

}
