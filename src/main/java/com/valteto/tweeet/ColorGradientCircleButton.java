/*
 * Adds a rainbow sweep shader on top of the plain colour circle; it can be switched on and off,
 * and each change redraws the view.
 */
package com.valteto.tweeet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

public class ColorGradientCircleButton extends ColorCircleButton {

	public ColorGradientCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShaderGradient() {
		// The centre comes from the view's size at the call, so a call before layout centres the
		// sweep at (0, 0). Red at both ends hides the seam where the sweep meets itself.
		paint.setShader(new SweepGradient(getWidth() / 2f, getHeight() / 2f, new int[] { Color.RED, Color.YELLOW,
				Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null));
		invalidate();
	}

	public void setShaderNull() {
		paint.setShader(null);
		invalidate();
	}
}
