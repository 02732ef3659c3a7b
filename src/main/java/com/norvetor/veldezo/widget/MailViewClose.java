/*
 * Draws a closed-envelope glyph. onMeasure stores width and height in fields, and onDraw derives
 * every point from them. The body is a blue rectangle, as wide as the view is high and two thirds
 * of the height tall, centred horizontally and resting on the bottom edge. Two white lines run
 * from its top corners to a point two thirds down the centre line, forming the flap.
 */
package com.norvetor.veldezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MailViewClose extends View {
	Path path = new Path();
	private float leftX, rightX, bottomRightX, centerX, bottomLeftX;
	private float leftY, rightY, bottomRightY, topY, bottomLeftY;
	private float crossX, crossY;
	private int width, height;
	private Paint paint = new Paint();

	public MailViewClose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MailViewClose(Context context) {
		super(context);
	}

	public MailViewClose(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// 左上
		leftX = width / 2 - height / 2;
		leftY = height;
		// 右上
		rightX = width / 2 + height / 2;
		rightY = height;
		// 右下点
		bottomRightX = rightX;
		bottomRightY = rightY - height * 2 / 3;
		// 折叠点
		centerX = width / 2;
		topY = 0;
		// 左下点
		bottomLeftX = leftX;
		bottomLeftY = rightY - height * 2 / 3;
		// 折叠后的交叉点
		crossX = width / 2;
		crossY = height * 2 / 3;

		paint.setColor(Color.parseColor("#2297dc"));
		paint.setStyle(Paint.Style.FILL);
		path.moveTo(leftX, leftY);
		path.lineTo(rightX, rightY);
		path.lineTo(bottomRightX, bottomRightY);
		path.lineTo(bottomLeftX, bottomLeftY);
		path.close();
		// The rectangle is filled first so the white flap lines are drawn on top of it.
		canvas.drawPath(path, paint);

		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawLine(bottomRightX, bottomRightY, centerX, crossY, paint);
		canvas.drawLine(bottomLeftX, bottomLeftY, centerX, crossY, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Determine width for this View (myView)
		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST) {
			width = widthSize;
		} else {
			width = 0;
		}

		// Determine height for this View (myView)
		if (heightMode == MeasureSpec.AT_MOST
				|| heightMode == MeasureSpec.UNSPECIFIED) {
			float scale = getContext().getResources().getDisplayMetrics().density;
			height = (int) (15 * scale + 0.5f);

		} else {
			height = heightSize;
		}

		// Finally, set this View's measured width & height
		setMeasuredDimension(width, height);

	}
}
