/*
 * Builds GradientDrawable shapes for the BLE link screens: a rounded rectangle or an oval, each
 * with a stroke, an optional fill and an alpha for the whole drawable. Each call returns a new
 * drawable, so callers can change one without touching another.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.shape;

import android.graphics.drawable.GradientDrawable;

public class ShapeFactory
{
	public GradientDrawable createRoundRect(int border_thick_px, int border_color, int corners_px, boolean is_fill, int fill_color, int transparent)
	{
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);

		shape.setCornerRadius(corners_px);
		shape.setStroke(border_thick_px, border_color);

		// A fill color of 0 is fully transparent ARGB, so an unfilled shape shows only its stroke.
		if(is_fill)
			shape.setColor(fill_color);
		else
			shape.setColor(0);

		shape.setAlpha(transparent); // value from 0~255

		return shape;
	}

	public GradientDrawable createOval(int border_thick_px, int border_color, int diameter_px, boolean is_fill, int fill_color, int transparent)
	{
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);

		// The same value for width and height makes the oval a circle at its intrinsic size.
		shape.setSize(diameter_px, diameter_px);
		shape.setStroke(border_thick_px, border_color);

		if(is_fill)
			shape.setColor(fill_color);
		else
			shape.setColor(0);

		shape.setAlpha(transparent); // value from 0~255

		return shape;
	}
}
