package com.galsaza.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * Empty implementations of all three page callbacks, so subclasses override only the ones they
 * need.
 */
public abstract class SimplePageChangeListener implements ViewPager.e {

	@Override
	public void a(int state) {

	}

	@Override
	public void a(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void b(int position) {

	}

}
