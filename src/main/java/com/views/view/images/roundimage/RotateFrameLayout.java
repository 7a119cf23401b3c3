/*
 * A FrameLayout that squares itself, keeps a centred RoundImageView sized from its own radius, and
 * spins itself, child included, with a Rotate3dAnimation. Both constructors build the child in
 * init and then start the animation already enabled, so rotation begins as soon as the layout is
 * drawn. onMeasure resizes the child from the square's radius, and onLayout moves the animation
 * pivot to the centre when the bounds change. setEnableRotate, isEnableRotate and toggleRotate
 * delegate to the animation.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * 
 * @ClassName RotateFrameLayout
 * @Description A rotating layout holding a RoundImageView. 
 * We can get RoundImageView through getRoundImageView.
 */
public class RotateFrameLayout extends FrameLayout {

    RoundImageView mRoundImageView = null;
    FrameLayout.LayoutParams params;
    
    public RotateFrameLayout(Context context) {
        super(context);
        // init must run first because it creates the child that onMeasure resizes. At construction
        // the layout has no size, so the animation's pivot is (0,0) until onLayout sets it.
        init(context);
        initializeCircleView();
    }
    public RotateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initializeCircleView();
    }

    private int mWidth = 0;
    private int mRadius = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The smaller side becomes the square's size; for example, a 300x400 measurement becomes
        // 300x300 with radius 150.
        mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight()); 
        mRadius = mWidth / 2;  
        setMeasuredDimension(mWidth, mWidth);    
        if (mRoundImageView != null) {
            // With radius 150, 150*7/12 is 87 in integer arithmetic, plus 6 gives 93, which
            // doubles to a child of 186 pixels.
            int diameter = mRadius * 7 / 12 + 6;
            int diamter_active = 2 * diameter;
            // setLayoutParams requests another layout, so it is called only when the size changes.
            // The children were already measured with the old size, and the new one applies on
            // that next pass.
            if (params.width != diamter_active) {
                params.width = diamter_active;
                params.height = diamter_active;
                mRoundImageView.setLayoutParams(params);
            }
        }
    }

    private void init(Context context) {
        removeAllViews();
        mRoundImageView = new RoundImageView(context);
        mRoundImageView.setType(0);
        this.addView(mRoundImageView);
        // getWidth and getHeight are still 0 here; onMeasure sets the real size later.
        params = new FrameLayout.LayoutParams(this.getWidth(), this.getHeight());
        params.gravity = Gravity.CENTER;
        mRoundImageView.setLayoutParams(params);  
    } 
    
    public RoundImageView getRoundImageView() {
        return mRoundImageView;
    }
    
    Rotate3dAnimation rotateAnimation;
    final long DEFAULT_DURATION = 25000;
    final Interpolator sInterpolator = new LinearInterpolator() {
        public float getInterpolation(float t) {
            return t;
        }
    };
    public RotateFrameLayout initializeCircleView() {
        rotateAnimation = makeD3Animation(this, DEFAULT_DURATION);
        this.clearAnimation();
        this.startAnimation(rotateAnimation);
        // Unlike the image view variants, rotation is switched on right away.
        setEnableRotate(true);
        return this;
    }

    public Rotate3dAnimation makeD3Animation(View v, long duration) {
        final float centerX = (v.getRight() - v.getLeft()) / 2;
        final float centerY = (v.getBottom() - v.getTop()) / 2;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(-0.0f, -360,
                centerX, centerY, 0.0f, true);
        rotation.setDuration(duration);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(-1);
        rotation.setFillAfter(true);
        return rotation;
    }

    /**
     * Enables or pauses the rotation.
     */
    public RotateFrameLayout setEnableRotate(boolean enable) {
        if (rotateAnimation != null)
            rotateAnimation.setEnableRotate(enable);

        return this;
    }

    /**
     * @return whether the rotation is running
     */
    public boolean isEnableRotate() {
        if (rotateAnimation != null)
            return rotateAnimation.isEnableRotate();
        return false;
    }

    /**
     * 转动开关
     * 
     * @return whether the rotation is running afterwards
     */
    public boolean toggleRotate() {
        if (rotateAnimation == null)
            return false;

        if (rotateAnimation.isEnableRotate()) {
            setEnableRotate(false);
            return false;
        } else {
            setEnableRotate(true);
            return true;
        }
    }

    private int centerX = 0;
    private int centerY = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            int newCenterX = (right - left) / 2;
            int newCenterY = (bottom - top) / 2;
            if (centerX != newCenterX || centerY != newCenterY) {
                centerX = newCenterX;
                centerY = newCenterY;
                if (rotateAnimation != null)
                    rotateAnimation.setPivot(centerX, centerY);
            }

            if (mRoundImageView != null) {
            }
        }
    }
}
