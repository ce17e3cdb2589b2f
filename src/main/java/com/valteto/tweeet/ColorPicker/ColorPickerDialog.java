/*
 * Shows a dialog whose only content is a palette view. Touching the palette stores the colour
 * under the finger, and lifting the finger closes the dialog. The caller reads the choice through
 * getfinalColor, which still returns the starting colour if the dialog closes without a touch.
 * Both the drawn palette and the touch lookup use colorAt, so the colour picked matches the pixel
 * shown there.
 */
package com.valteto.tweeet.ColorPicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ColorPickerDialog extends Dialog {

	private int finalColor;

	public ColorPickerDialog(Context context, int color) {
		super(context);
		finalColor = color;
		float density = context.getResources().getDisplayMetrics().density;
		// The palette is 280 by 200 dp, scaled by screen density, so it is 560 by 400 pixels at
		// density 2.
		setContentView(new View(context) {

			// Built once, on the first draw, from the size at that time, and reused afterward.
			private Bitmap palette;

			@Override
			protected void onDraw(Canvas canvas) {
				int w = getWidth(), h = getHeight();
				if (palette == null) {
					// Holds one ARGB value per pixel in row-major order: index i is column i % w,
					// row i / w.
					int[] pixels = new int[w * h];
					for (int i = 0; i < pixels.length; i++) {
						pixels[i] = colorAt(i % w, i / w, w, h);
					}
					palette = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
				}
				canvas.drawBitmap(palette, 0, 0, null);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Every move updates the choice, so the colour kept is the one under the last
				// touch position; touches outside the view clamp to its edges.
				finalColor = colorAt(event.getX(), event.getY(), getWidth(), getHeight());
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		}, new ViewGroup.LayoutParams((int) (280 * density), (int) (200 * density)));
	}

	// Hue from left to right; white along the top, the pure hue in the middle, black along the bottom
	private static int colorAt(float x, float y, int w, int h) {
		// Worked: at x 0 and y (h - 1) / 2, t is 0.5, saturation and value are both 1 and hue is
		// 0, so the result is pure red. At t 0 saturation is 0 (white), and at t 1 value is 0
		// (black).
		float t = Math.max(0f, Math.min(1f, y / (h - 1)));
		float hue = 360f * Math.max(0f, Math.min(x, w - 1)) / w;
		return Color.HSVToColor(new float[] { hue, Math.min(1f, 2 * t), Math.min(1f, 2 - 2 * t) });
	}

	public int getfinalColor() {
		return finalColor;
	}
}
