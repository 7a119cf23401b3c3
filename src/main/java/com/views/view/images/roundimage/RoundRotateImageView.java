/*
 * A RoundImageView subclass that adds a continuous spin driven by Rotate3dAnimation.
 * initializeCircleView creates and starts an endless turn from 0 to -360 degrees taking 25 seconds
 * per cycle, but leaves it paused. The caller must enable it with setEnableRotate(true) or
 * toggleRotate. onLayout re-centres the animation's pivot when the view's bounds change. Every
 * control method is a no-op, or returns false, until initializeCircleView has created the
 * animation.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class RoundRotateImageView extends RoundImageView {

    public RoundRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public RoundRotateImageView(Context context) {
        super(context);
    }
    
    Rotate3dAnimation rotateAnimation;
    final long DEFAULT_DURATION = 25000;
    final Interpolator sInterpolator = new LinearInterpolator(){
        public float getInterpolation(float t){
            return t;
        }
    };
    
    public RoundRotateImageView initializeCircleView(){      
        rotateAnimation = makeD3Animation(this, DEFAULT_DURATION);
        clearAnimation();
        startAnimation(rotateAnimation);
        return this;
    }
    public Rotate3dAnimation makeD3Animation(View v,long duration){
        // Bounds are zero when this runs before layout, giving a (0,0) pivot that onLayout later
        // replaces. The division is integer, so odd widths round down.
        final float centerX = (v.getRight() - v.getLeft())/2;
        final float centerY = (v.getBottom() - v.getTop()) /2;   
        final Rotate3dAnimation rotation =
            new Rotate3dAnimation(-0.0f, -360, centerX, centerY, 0.0f, true);
        rotation.setDuration(duration);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(-1);
        rotation.setFillAfter(true);
        return rotation;          
    }
    
    /**
     * Enables or pauses the rotation.
     */
    public RoundRotateImageView setEnableRotate(boolean enable){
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
        
        // Returns the new state: a running spin is paused and reports false, and a paused one is
        // resumed and reports true.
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
            // The fields start at 0, so the first changed layout with a non-zero centre updates
            // the pivot, provided the animation exists.
            if(centerX != newCenterX || centerY != newCenterY){
                centerX = newCenterX;
                centerY = newCenterY;                
                if (rotateAnimation != null)
                    rotateAnimation.setPivot(centerX, centerY);                
            }
        }
    }

}
