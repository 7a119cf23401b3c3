/*
 * Shows a modal loading dialog with a label, an optional spinning icon and an optional countdown
 * that closes it. The setters only store options in fields, and applyViews copies them onto the
 * views. show calls applyViews after super.show, so onCreate has already bound the views; it then
 * starts the spin and restarts any countdown, and dismiss stops both. The countdown exists only
 * from a setCountdown call until the next cancel or dismiss, so it must be set again before each
 * show that should time out.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;

import config.ThemeColors;

public class LoadingDialog extends Dialog {

    private Context context;

    private int backgroundColor = ThemeColors.backgroundColor;
    private Resources resources = WAApplication.instance.getResources();

    private String labelText = "";
    private int textColor = ThemeColors.labelTextColor;

    /**
     * Zero keeps the image from the layout; applyViews sets the icon only for a nonzero id.
     */
    private int iconResId = 0;

    /**
     * Both dimensions must be nonzero for applyViews to override the content size; zero in either
     * one keeps the layout's size.
     */
    private int contentHeight = 0;
    private int contentWidth = 0;

    private boolean autoSpin = true;
    private boolean cancelableOnTouch = true;
    private boolean iconVisible = true;

    private RelativeLayout contentLayout;
    private ImageView loadingIcon;
    private TextView labelView;

    /**
     * Null when no countdown is configured; cancelCountdown resets it to null, so each dismiss
     * discards the timer.
     */
    private CountDownTimer countDownTimer;


    private void setupDialog() {

    }

    private void setupOptions() {

    }

    /**
     * Copies the stored options onto the views. Each view is null-checked because views exist only
     * after onCreate, so a call before the first show changes nothing on screen.
     */
    private void applyViews() {
        if (labelView != null) {
            // An empty label leaves the existing text in place, but the colour is applied either
            // way.
            if (!StringUtils2.isEmpty(labelText))
                SkinViews.setText(labelView, labelText, 0);
            labelView.setTextColor(textColor);
        }


        if (loadingIcon != null && iconResId != 0) {
            loadingIcon.setImageResource(iconResId);
        }

        if(loadingIcon!=null)
            loadingIcon.setVisibility(iconVisible?View.VISIBLE:View.GONE);

        if (contentLayout != null && contentHeight != 0 && contentWidth != 0) {
            // The cast requires the content view's parent to be a RelativeLayout; any other parent
            // type throws ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.height = contentHeight;
            layoutParams.width = contentWidth;
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    private void bindViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        labelView = (TextView) findViewById(R.id.tv_label1);
    }

    /**
     * Turns the icon once about its centre every 2500 ms at constant speed, repeating for
     * Integer.MAX_VALUE cycles. loadingIcon must already be bound, so onCreate must have run
     * first.
     */
    private void startSpin() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(-1);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setDuration(2500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnimation);
    }

    private void stopSpin() {
        if (loadingIcon != null && loadingIcon.getAnimation() != null) {
            loadingIcon.clearAnimation();
        }
    }

    @Override
    public void dismiss() {
        // Cancelling here also runs when the timer finishes, because onFinish calls dismiss, so a
        // timer that fires ends by being cancelled and set to null.
        super.dismiss();
        stopSpin();
        cancelCountdown();
    }

    @Override
    public void show() {
        // On the first show, super.show triggers onCreate, which binds the views that applyViews
        // and startSpin need.
        super.show();
        applyViews();
        if (autoSpin) {
            startSpin();
        }
        // Does nothing unless setCountdown or setCountdownWithCallback was called since the last
        // dismiss.
        restartCountdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog cannot be closed with it; every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is swallowed
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void setAutoSpin(boolean val) {
        autoSpin = val;
    }

    public void setIconVisible(boolean val) {
        iconVisible=val;
    }

    /**
     * Only stores the values; they take effect at the next show, unlike setMessage, which applies
     * them at once.
     */
    public void setLabel(String labelText, int textColor) {
        this.labelText = labelText;
        this.textColor = textColor;
    }

    /** Sets the label, on the dialog already shown too. */
    public void setMessage(String message) {
        // The text colour is left as it was; only the text changes.
        labelText = message;
        applyViews();
    }

    public void setIconResId(int resId) {
        iconResId = resId;
    }

    public LoadingDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public LoadingDialog(Context context, boolean cancelableontouch, int theme) {
        super(context, theme);
        this.context = context;
        cancelableOnTouch = cancelableontouch;
    }

    /**
     * Callback for setCountdownWithCallback: onTick2 receives the milliseconds remaining, and
     * onFinish2 runs just before the dialog is dismissed.
     */
    public abstract static class CountdownListener {
        public abstract void onTick2(long arg0);

        public abstract void onFinish2();
    }

    // 重新开始计时
    public void restartCountdown() {
        // With a configured timer, the countdown starts again from its full total; without one,
        // nothing starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    // 用默认方式设置计时器
    public void setCountdown(int total, int interval) {
        // An existing timer is kept, so a second call with other values has no effect until
        // cancelCountdown or dismiss clears it. Example: setCountdown(10000, 1000) followed by
        // show closes the dialog after about ten seconds.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(total, interval) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            };
        }
    }

    // 用自定义方式设置计时器
    public void setCountdownWithCallback(int total, int interval, final CountdownListener cl) {
        if (countDownTimer == null) {
            // cl must not be null, because it is called on every tick and once more before the
            // dismiss on finish.
            countDownTimer = new CountDownTimer(total, interval) {

                @Override
                public void onTick(long millisUntilFinished) {
                    cl.onTick2(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    cl.onFinish2();
                    dismiss();
                }
            };
        }
    }

    // 取消计时
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /********************************************************
     onCreate
     ********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must follow setContentView, because findViewById searches the layout set here.
        setContentView(R.layout.dlg_setting_account);
        // A cancelableOnTouch value of true turns off cancelling on an outside touch, and false
        // turns it on.
        if (cancelableOnTouch) {
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
        }
        bindViews();
        setupDialog();
        initOptions();
    }

    private void initOptions() {
        setupOptions();
    }

}
