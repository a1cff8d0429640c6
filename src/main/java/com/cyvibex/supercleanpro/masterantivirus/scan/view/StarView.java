/*
 * Draws one soft white dot whose radius, 10 to 49, is picked when the view is created. onMeasure
 * sizes the view to the dot's diameter, and both the gradient and the circle are centered at
 * (mRadius, mRadius), so the dot fills the view. StarLinearLayout reads getRadius to center the
 * view on a chosen point.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.util.Random;

public class StarView extends View {
	private float mRadius = randomInRange(10, 50);

	private PointF mPostion = getRadomPointF();

	private Paint mPaint = new Paint();

	public StarView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);

		mPaint.setAlpha(randomInRange(50, 100));
		mPaint.setAntiAlias(true);
		Shader mShader = new RadialGradient(mRadius, mRadius, mRadius,
				new int[] { 0xa0ffffff, 0x50ffffff, 0x0fffffff }, new float[] {
						0, 0.5f, 1.0f }, Shader.TileMode.CLAMP);

		mPaint.setShader(mShader);

		Logger.d("jdoe", "mRadius:" + mRadius);
	}

	/**
	 * end must be greater than begin, because nextInt needs a positive bound; the result lies in
	 * [begin, end).
	 */
	private int randomInRange(int begin, int end) {
		Random rnd = new Random();
		return begin + rnd.nextInt(end - begin);
	}

	private PointF getRadomPointF() {

		Random rnd = new Random();
		PointF point = new PointF();
		point.x = rnd.nextFloat();
		point.y = rnd.nextFloat();
		return point;
	}

	public PointF getPostion() {
		return mPostion;
	}

	public float getRadius() {
		return mRadius;
	}

	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs; a radius of 25 gives a 50 x 50 view.
		int diameter = (int) (2 * mRadius);
		this.setMeasuredDimension(diameter, diameter);
	}

}
