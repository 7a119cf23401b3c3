/*
 * An ImageView that can spin its content continuously through a Rotate3dAnimation.
 * initializeCircleView builds and starts an endless 360-degree turn lasting 25 seconds per cycle.
 * The animation starts paused, so nothing moves until setEnableRotate(true) or toggleRotate is
 * called. onLayout keeps the animation's pivot at the view's centre whenever the bounds change.
 * The enable, query and toggle methods all delegate to the animation and do nothing, or report
 * false, before initializeCircleView has run.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 
 * @ClassName Rotate3dImageView
 * @Description  图像3D旋转的实现
 */
public class Rotate3dImageView extends ImageView {
    
    Context  context;
    final long DEFAULT_DURATION = 25000;
    final Interpolator sInterpolator = new LinearInterpolator(){
        public float getInterpolation(float t){
            return t;
        }
    };
    public Rotate3dImageView(Context context) {
        this(context, null);
    }
    public Rotate3dImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;  
    }
    
    Rotate3dAnimation rotateAnimation;
    public Rotate3dImageView initializeCircleView(){    
        rotateAnimation = makeD3Animation(this, DEFAULT_DURATION);
        clearAnimation();
        startAnimation(rotateAnimation);   
        return this;
    }
    public Rotate3dAnimation makeD3Animation(View v,long duration){
        // Integer division happens before the float conversion, so a 101-pixel-wide view gives 50,
        // not 50.5. Before the first layout the bounds are zero and the pivot is (0,0) until
        // onLayout corrects it.
        final float centerX = (v.getRight() - v.getLeft())/2;
        final float centerY = (v.getBottom() - v.getTop()) /2;   
        final Rotate3dAnimation rotation =
            new Rotate3dAnimation(-0.0f, -360, centerX, centerY, 0.0f, true);
        rotation.setDuration(duration);
        rotation.setInterpolator(new LinearInterpolator());
        // -1 is Animation.INFINITE, so the turn repeats until the animation is cleared.
        rotation.setRepeatCount(-1);
        rotation.setFillAfter(true);
        return rotation;          
    }
    /**
     * Enables or pauses the rotation.
     */
    public Rotate3dImageView setEnableRotate(boolean enable){
        if (rotateAnimation != null)
            rotateAnimation.setEnableRotate(enable);
        return this;
    }
    /**
     * @return whether the rotation is running
     */
    public boolean isEnableRotate(){
        if (rotateAnimation != null)
            return rotateAnimation.isEnableRotate();
        return false;
    }
    /**
     * 转动开关
     * @return whether the rotation is running afterwards
     */
    public boolean toggleRotate(){
        if (rotateAnimation == null)
            return false;

        if(rotateAnimation.isEnableRotate()){
            setEnableRotate(false);
            return false;
        }else{
            setEnableRotate(true);
            return true;
        }
    }
    
    private int centerX = 0;
    private int centerY = 0; 
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(changed){
            int newCenterX = (right - left ) /2;
            int newCenterY = (bottom - top)/2;
            // The pivot is pushed only when the centre really moves; for example, bounds 0..200 by
            // 0..100 give (100, 50).
            if(centerX != newCenterX || centerY != newCenterY){
                centerX = newCenterX;
                centerY = newCenterY;                
                if (rotateAnimation != null)
                    rotateAnimation.setPivot(centerX, centerY);                
            }
        }
    }
}
