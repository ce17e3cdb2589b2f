/*
 * A text field that, while drawing is on, takes touches as freehand strokes instead of text input
 * and paints them over the text. Each stroke is stored as a Path beside a copy of the paint as it
 * was when the stroke began, in two lists that share indexes, and onDraw replays them in order.
 * changePaint and changeBrush therefore affect only strokes started afterward. clear empties the
 * text and both lists together, which keeps the indexes matched.
 */
package com.valteto.tweeet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;

public class DrawEditText extends EditText {

	private boolean drawing;
	/**
	 * 1 for the plain brush, -1 while the gradient shader is set.
	 */
	private int brush = 1;
	/**
	 * Template for the next stroke; it is only copied, never drawn directly.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The stroke in progress, which move and up events extend.
	 */
	private Path path;
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Paint> paints = new ArrayList<Paint>();

	public DrawEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The default stroke is 5 pixels wide and black, with round ends and corners.
		changePaint(5, Color.BLACK);
	}

	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}

	public boolean isDrawing() {
		return drawing;
	}

	public void changePaint(int weight, int color) {
		paint.setStrokeWidth(weight);
		paint.setColor(color);
	}

	// 1: plain brush, 2: gradient brush; getBrush() reads -1 while the gradient is on
	public void changeBrush(int brush) {
		if (brush == 2) {
			this.brush = -1;
			// The gradient runs from x 0 to the view's width at this call and mirrors past it, so
			// a stroke's colour depends on its x position. Any value other than 2 selects the
			// plain brush.
			paint.setShader(new LinearGradient(0, 0, getWidth(), 0, new int[] { Color.RED, Color.YELLOW,
					Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA }, null, Shader.TileMode.MIRROR));
		} else {
			this.brush = 1;
			paint.setShader(null);
		}
	}

	public int getBrush() {
		return brush;
	}

	public void clear() {
		setText("");
		paths.clear();
		paints.clear();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawing) {
			// Outside draw mode, the normal text handling (typing, cursor, selection) gets the
			// event.
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path = new Path();
			path.moveTo(event.getX(), event.getY());
			paths.add(path);
			// A copy, so later changes to the template paint leave this stroke as it was drawn.
			paints.add(new Paint(paint));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Each move and the final up add a straight segment, so fast moves produce a polyline.
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			break;
		}
		invalidate();
		// The event is consumed, so the rest of the gesture keeps coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is drawn first, so strokes lie on top of it.
		super.onDraw(canvas);
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}
}
