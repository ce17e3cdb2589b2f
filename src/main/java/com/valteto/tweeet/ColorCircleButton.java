/*
 * Draws a filled, anti-aliased circle centred in the view. It is black until changeColor sets
 * another colour and redraws. The paint is protected so that subclasses can give it a shader.
 */
package com.valteto.tweeet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircleButton extends View {

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
	}

	public void changeColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 40% of the shorter side, so a 100 by 60 view gets a circle of radius 24 at
		// (50, 30), with a margin on every side.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) * 0.4f, paint);
	}
}
