/*
 * Clips whatever the ImageView draws to the largest circle centred in the view, so it can show
 * square bitmaps round without cropping them first.
 */
package com.app.redcall.imageloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture inside a circle.
 */
public class CircularImageViewWithoutBorder extends ImageView {

	/**
	 * This path is reused for every draw and reset before each use, so no new path is allocated
	 * per frame.
	 */
	private final Path clip = new Path();

	public CircularImageViewWithoutBorder(Context context) {
		super(context);
	}

	public CircularImageViewWithoutBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageViewWithoutBorder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side; for example, a 120×80 view gets a circle of radius
		// 40 centred at (60, 40).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// The save and restore pair keeps the clip from applying to anything drawn after this
		// view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
