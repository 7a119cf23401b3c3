/*
 * Rotates a view about one axis around a pivot point, with a switch that freezes the angle; the
 * axis is Z unless rotateType is changed within the package. Each frame, applyTransformation
 * interpolates an angle between the two degree bounds and applies it to a Camera created in
 * initialize. It then copies the camera matrix into the Transformation and shifts it so the turn
 * centres on the pivot. enableRotate and currentAngle decide which angle is drawn.
 */
package com.views.view.images.roundimage;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 * @ClassName Rotate3dAnimation
 * @Description 3D rotate around its Z axis
 */
public class Rotate3dAnimation extends Animation {
    
    public enum RotateType {
        RotateX,
        RotateY,
        RotateZ
    }
    /**
     * Starts false, so a new animation shows currentAngle (0) until it is enabled.
     */
    private boolean   enableRotate = false;
    private float     currentAngle = 0.0f;
    private final float fromDegrees;
    private final float toDegrees;
    private float       pivotX;
    private float       pivotY;
    private final float depth;
    private final boolean reverse;

    private Camera camera;
    
    RotateType rotateType = RotateType.RotateZ;

    public Rotate3dAnimation(
                float fromDegrees, float toDegrees,
                float pivotX, float pivotY,
                float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

    /**
     * Enables or pauses the rotation.
     */
    public void setEnableRotate(boolean enable){
        enableRotate = enable;
    }
    /**
     * @return whether the rotation is running
     */
    public boolean isEnableRotate(){
        return enableRotate;
    }

    /**
     * Sets the point the rotation turns around.
     */
    public void setPivot(int x, int y){
        pivotX = x;
        pivotY = y;
    }
    @Override
    protected synchronized void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // With bounds -0 to -360 and interpolatedTime 0.25 this gives -90.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = pivotX;
        final float centerY = pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Paused: the stored angle is drawn again. The animation clock keeps advancing, so after
        // re-enabling, the angle follows the clock rather than the paused value.
        if(enableRotate==false) {
            degrees = currentAngle;
            applyRotation(camera, degrees);
        }else{
            // draws the angle of the previous frame, then remembers the new one
            applyRotation(camera, currentAngle);
            currentAngle = degrees;	
        }

        // Saving the camera before the rotation and restoring it after the matrix is read keeps
        // rotations from piling up across frames.
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting by the negative pivot and then back turns the view about the pivot rather than
        // its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
    private void applyRotation(Camera camera, float degrees){
        switch(rotateType){
        case RotateX:
            camera.rotateX(degrees);
            break;
        case RotateY:
            camera.rotateY(degrees);
            break;
        case RotateZ:
            camera.rotateZ(degrees);
            break;
        default:
            break;
        }
    }
}
