/*
 * Builds toasts for the app. Two factories make custom toasts from the dlg_toast_view layout, with
 * an optional icon and text. showToast reuses one plain system toast, so each call replaces the
 * shown text instead of queuing another. The views and toasts are made from the application
 * instance rather than the passed context.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

public class ToastUtil {

    /**
     * Created on the first showToast call and kept in this static field from then on.
     */
    private static Toast sharedToast = null;

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.dlg_toast_view, null);
    }

    /**
     * Returns a long toast without showing it; resIcon 0 hides the icon, and a null message keeps
     * the layout's text.
     */
    public static Toast createToast(Context context, int resIcon, String message) {
        View content = inflateView(WAApplication.instance);
        TextView textView = (TextView) content.findViewById(R.id.vtitle);
        ImageView iconView = (ImageView) content.findViewById(R.id.vicon);

        Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(content);

        if (resIcon == 0)
            iconView.setVisibility(View.GONE);
        else
            iconView.setBackgroundResource(resIcon);

        if (message != null)
            textView.setText(message);

        return toast;
    }
    
    /**
     * Works like createToast but uses a dark background shape and a short duration, and places the
     * toast by gravity with zero offsets.
     */
    public static Toast createToastWithGravity(Context context, int resIcon, String message, int gravity) {
        View content = inflateView(WAApplication.instance);
        content.setBackgroundResource(R.drawable.dlg_toast_bgshape_balck);
        TextView textView = (TextView) content.findViewById(R.id.vtitle);
        ImageView iconView = (ImageView) content.findViewById(R.id.vicon);

        Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(content);
        toast.setGravity(gravity, 0, 0);

        if (resIcon == 0)
            iconView.setVisibility(View.GONE);
        else
            iconView.setBackgroundResource(resIcon);

        if (message != null)
            textView.setText(message);

        return toast;
    }

    /**
     * Because the single toast is reused, a second call before the first disappears updates its
     * text instead of stacking a new toast.
     */
    public static Toast showToast(String message) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(WAApplication.instance, "", Toast.LENGTH_SHORT);
        }
        sharedToast.setText(message);
        sharedToast.show();
        return sharedToast;
    }
}
