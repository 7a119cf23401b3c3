/*
 * Draws expanding ripple rings from the image of its first child. That image is copied once into a
 * cache bitmap and removed from the child. Each draw then paints the copy as centered squares that
 * grow in size and fade in alpha. onDraw schedules run() 100 ms later, and run() moves the ring
 * phase forward and invalidates, so the animation keeps itself going.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.thirdview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RippleWaveView extends RelativeLayout implements Runnable 
{
	Rect mSrcWaveRect;
	private Bitmap mCacheBitmap;
	private Drawable mSourceDrawable;
	private Paint mRipplePaint;
	private int mMaxRadius = 60;
	private int mInterval = 20;
	/**
	 * Ring phase, which run() keeps in 0..mInterval-1. With a step of 2 and an interval of 20 it
	 * cycles 0, 2, ..., 18, so the pattern repeats every 10 ticks.
	 */
	private int mAlphaCount = 0;
	private int mAlphaStep = 2;
	int mWaveWidth = 15;

	public RippleWaveView(Context context) 
	{
		this(context, null);
	}


	public RippleWaveView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}


	public RippleWaveView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init() 
	{
		mRipplePaint = new Paint();
		mRipplePaint.setAntiAlias(true);
		mRipplePaint.setStyle(Paint.Style.STROKE);
		mRipplePaint.setColor(Color.WHITE);	
		mRipplePaint.setStrokeWidth(1.0f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Dropping the cache makes the next onDraw rebuild it.
		if (mCacheBitmap != null) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}		
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		View child = this.getChildAt(0);
		if (child == null) {
			return;
		}

		if (mCacheBitmap == null) 
		{
			ImageView originalImage = (ImageView) child;
		        Drawable drawing = originalImage.getDrawable();
		        
		        // The child's drawable is removed after caching, so the saved source is reused
		        // when the cache has to be rebuilt.
		        if (drawing == null) drawing = mSourceDrawable;
		        if (drawing == null) return;
		        mSourceDrawable = drawing;

		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.outWidth = getWidth();
		        options.outHeight = getHeight();

		        // Only a BitmapDrawable yields a cache; any other drawable leaves it null, and
		        // then nothing is drawn.
		        if (drawing instanceof BitmapDrawable) {
		        	mCacheBitmap = ((BitmapDrawable)drawing).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		        }

		        originalImage.setImageDrawable(null);
			
			if (mCacheBitmap != null) 
			{
				mSrcWaveRect = new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight());
				
				Canvas c = new Canvas(mCacheBitmap);
				super.onDraw(c);
			}
		}

		if (mCacheBitmap == null) {
			return;
		}
	
		int saved = canvas.save();

		//draw wave
		int alphaCount = mAlphaCount;
		while (alphaCount <= mMaxRadius) 
		{			
			// Phase 0 gives rings at 0, 20, 40 and 60, with alpha 255, 170, 85 and 0 and sides of
			// 0, 300, 600 and 900 px. Phase 2 gives only 2, 22 and 42, since 62 exceeds 60.
			mRipplePaint.setAlpha((mMaxRadius - alphaCount) * 255 / mMaxRadius);
			
			int w = alphaCount * mWaveWidth;
			int l = (this.getWidth() - w) / 2; 
			int t = (this.getHeight() - w) / 2;
			
			Rect dstWaveRect = new Rect(l, t, l + w, t + w);
			canvas.drawBitmap(mCacheBitmap, mSrcWaveRect,
					dstWaveRect, mRipplePaint);

			alphaCount += mInterval;
		}

		canvas.restoreToCount(saved);
		postDelayed(this, 100);
	}


	@Override
	public void run() 
	{
		// Clearing pending posts keeps a single callback queued even after several draws.
		removeCallbacks(this);
		
		mAlphaCount += mAlphaStep;
		mAlphaCount %= mInterval;

		invalidate();		
	}


	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		if (mCacheBitmap != null) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}
	}

}
