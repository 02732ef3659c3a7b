/*
 * Draws an opened-envelope glyph in the same box as the closed one. onMeasure sets width to the
 * spec size and height to 15 dp unless an exact height is given, and onDraw reads both. A grey
 * body pentagon has its top edge notched down to the centre two thirds of the way down. A white
 * diamond flap rises from that notch to the top centre, then is outlined in grey.
 */
package com.norvetor.veldezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MailViewOpen extends View {
	private float leftX, rightX, centerX, foldRightX, foldLeftX, foldTopX;
	private float leftY, rightY, foldRightY, foldTopY, foldLeftY, bottomY;

	private int width, height;
	private Paint paint;

	public MailViewOpen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MailViewOpen(Context context) {
		super(context);
	}

	public MailViewOpen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		super.onDraw(canvas);
		// A new Paint is made on every draw, so colour and style changes never carry over between
		// frames.
		paint = new Paint();
		paint.setAntiAlias(true);
		// 左上
		leftX = width / 2 - height / 2;
		leftY = height;
		// 右上
		rightX = width / 2 + height / 2;
		rightY = height;
		// 右下点
		foldRightX = rightX;
		foldRightY = rightY - height * 2 / 3;
		// 折叠点
		foldTopX = width / 2;
		foldTopY = 0;
		// 左下点
		foldLeftX = leftX;
		foldLeftY = rightY - height * 2 / 3;
		// 折叠后的交叉点
		centerX = width / 2;
		bottomY = height * 2 / 3;

		// Example with width 100 and height 45: the body is the pentagon (28,45), (72,45),
		// (72,15), (50,30), (28,15).
		paint.setColor(Color.parseColor("#858a8e"));
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(leftX, leftY);
		path.lineTo(rightX, rightY);
		path.lineTo(foldRightX, foldRightY);
		path.lineTo(centerX, bottomY);
		path.lineTo(foldLeftX, foldLeftY);
		path.close();
		canvas.drawPath(path, paint);

		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.FILL);
		// With the same numbers, the flap is the diamond (72,15), (50,30), (28,15), (50,0), which
		// sits above and inside the body's notch.
		Path flapPath = new Path();
		flapPath.moveTo(foldRightX, foldRightY);
		flapPath.lineTo(centerX, bottomY);
		flapPath.lineTo(foldLeftX, foldLeftY);
		flapPath.lineTo(foldTopX, foldTopY);
		flapPath.close();
		canvas.drawPath(flapPath, paint);

		// The stroke uses the default width 0, which Android draws as a one-pixel hairline around
		// the white flap.
		paint.setColor(Color.parseColor("#858a8e"));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(flapPath, paint);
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
