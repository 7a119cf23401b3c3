/*
 * Turns an image into a wide banner. setBannerImage scales the input to banner height, and
 * createBannerBitmap centers it on a drawer-wide canvas with the side margins filled by blurred,
 * darkened copies of its outermost columns. The result is posted to the UI thread, and any failure
 * falls back to the global_banner drawable. The overloads differ only in the scale type given to
 * the view.
 */
package com.galsaza.view.pagesmsccontent.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.views.view.images.BitmapBlurrer;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

public class BannerImageUtils {

    // Draws the source bitmap centered on a banner and fills both sides with
    // a blurred, darkened strip taken from the source's edge columns
    public static Bitmap createBannerBitmap(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        int srcHeight = sourceBitmap.getHeight();
        int srcWidth = sourceBitmap.getWidth();

        int centerDistance = 1;
        // centerDistance is fixed at 1, so the sampled strip is one pixel wide whenever
        // targetWidth is at least 1; sample and banner heights are capped at 500 pixels.
        int markWidth = centerDistance <= targetWidth ? 1 : targetWidth;
        int markHeight = srcHeight > 500 ? 500 : srcHeight;

        Bitmap bmpGround = Bitmap.createBitmap(sourceBitmap, 0, 0, markWidth, markHeight);
        // Column srcWidth - 1 is the rightmost one, so a one-pixel width stays inside the source.
        Bitmap bmpGround2 = Bitmap.createBitmap(sourceBitmap, srcWidth - 1, 0, markWidth, markHeight);

        targetHeight = targetHeight > 500 ? 500 : targetHeight;

        Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // width of each side strip
        int w = (int) (((targetWidth - srcWidth) / 2.0) + 0.5);
        // Example: targetWidth 1000 and srcWidth 800 give w = 200 / 2.0 + 0.5 = 100, so the strips
        // span 0–100 and 900–1000 and the source is drawn at x 100.
        RectF rectLeft = new RectF(0, 0, w, targetHeight);
        RectF rectRight = new RectF(targetWidth - w, 0, targetWidth, targetHeight);
        Bitmap bmpLeftMarker = BitmapBlurrer.blur(bmpGround, 40, false);
        Bitmap bmpRightMarker = BitmapBlurrer.blur(bmpGround2, 40, false);


        canvas.drawBitmap(bmpLeftMarker, null, rectLeft, null);
        canvas.drawBitmap(bmpRightMarker, null, rectRight, null);
        // Darkens the whole canvas, strips included, before the source is drawn, so the centered
        // image stays undimmed.
        canvas.drawARGB(0xa0, 0, 0, 0);
        canvas.drawARGB(0x0a, 0, 0, 0);
        canvas.drawBitmap(sourceBitmap, w, 0, null);
        // Only the temporary pieces are recycled; the returned bitmap and sourceBitmap are left to
        // the caller.
        if (!bmpGround.isRecycled()) bmpGround.recycle();
        if (!bmpGround2.isRecycled()) bmpGround2.recycle();
        if (!bmpLeftMarker.isRecycled()) bmpLeftMarker.recycle();
        if (!bmpRightMarker.isRecycled()) bmpRightMarker.recycle();
        return bmp;
    }


    public static void setBannerImage(final ImageView master, final Bitmap slave) {
        Bitmap bmp = null;
        try {

            // Example: drawerTop 1000 gives a 400-pixel banner height; a 600x300 input scales to
            // 800x400.
            int targetWidth = WAApplication.instance.drawerTop;  // top width
            int targetHeight = WAApplication.instance.drawerTop * 2 / 5;
            int dwidth = targetHeight * slave.getWidth() / slave.getHeight();
            targetWidth = WAApplication.instance.drawerTop;   // top width
            Bitmap scaled = Bitmap.createScaledBitmap(slave, dwidth, targetHeight, true);
            Bitmap banner = createBannerBitmap(scaled, targetWidth, targetHeight);
            bmp = banner;
            // createScaledBitmap may return the input itself when the size already matches, so it
            // is recycled only when it is a new bitmap.
            if (scaled != slave && !scaled.isRecycled())
                scaled.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            final Bitmap bmp1 = bmp;
            // The view's context must be an Activity for this cast; with a null view nothing is
            // shown.
            if (master != null)
                ((Activity) master.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bmp1 != null) {
                                master.setScaleType(ImageView.ScaleType.CENTER);
                                master.setImageBitmap(bmp1);
                            } else {
                                ContentImageHelper.loadImage(master, null, R.drawable.global_banner);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ContentImageHelper.loadImage(master, null, R.drawable.global_banner);
                        }
                    }
                });
            else {
                return;
            }
        }
    }

    /**
     * Works like the two-argument form, including the global_banner fallback, but applies the
     * given scaleType instead of CENTER.
     */
    public static void setBannerImage(final ImageView master, final Bitmap slave, final ImageView.ScaleType scaleType) {
        Bitmap bmp = null;
        try {

            int targetWidth = WAApplication.instance.drawerTop;  // top width
            int targetHeight = WAApplication.instance.drawerTop * 2 / 5;
            int dwidth = targetHeight * slave.getWidth() / slave.getHeight();
            targetWidth = WAApplication.instance.drawerTop;   // top width
            Bitmap scaled = Bitmap.createScaledBitmap(slave, dwidth, targetHeight, true);
            Bitmap banner = createBannerBitmap(scaled, targetWidth, targetHeight);
            bmp = banner;
            if (scaled != slave && !scaled.isRecycled())
                scaled.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            final Bitmap bmp1 = bmp;
            if (master != null)
                ((Activity) master.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bmp1 != null) {
                                master.setScaleType(scaleType);
                                master.setImageBitmap(bmp1);
                            } else {
                                ContentImageHelper.loadImage(master, null, R.drawable.global_banner);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ContentImageHelper.loadImage(master, null, R.drawable.global_banner);
                        }
                    }
                });
            else {
                return;
            }
        }
    }
}
