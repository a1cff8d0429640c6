/*
 * Custom view that draws a circular progress ring with a green-to-red sweep gradient and a
 * centered percentage. Callers queue target values with enqueueProgress. Each target is animated
 * from the current progress, and the animation listener chains into the next queued value until
 * the queue is empty. The animating flag tells enqueueProgress whether a chain is already running.
 * onDraw redraws the arc and text from the current progress on every frame that postInvalidate
 * requests.
 */
package com.cyvibex.supercleanpro.masterantivirus.boost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class CircleProgress extends View {
	//进度值
	private int progress = 0;

	//画笔工具
	private Paint arcPaint = null;
	private Paint textPaint = null;
	private Paint percentPaint = null;

	//背景画笔
	private Paint trackPaint = null;
	
	//文字边界
	private Rect textBounds = new Rect();
	private Rect percentBounds = new Rect();
	
	//进度框与最外层圆区域的边距
	private int padding = 30;

	private boolean animating = false;
	private Queue<Integer> pendingQueue = new LinkedList<>();

	/**
	 * Colors sweep around the origin; onDraw rotates and moves this shader so green sits at the
	 * top, where the arc starts.
	 */
	Shader sweepShader= new SweepGradient(0, 0, new int[] { Color.parseColor("#00ff00"), Color.parseColor("#FFFF00"), Color.parseColor("#FF0000"), }, null);
	Matrix gradientMatrix = new Matrix();
	
	private int startProgress;
	private int endProgress;
	private Animation progressAnimation = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// A time of 0 is skipped, so the first frame keeps the old progress value.
			if (interpolatedTime <= 0 || interpolatedTime > 1)
				return;
			// For example, from 20 to 80 at time 0.5 this gives 20 + 60 * 0.5 = 50; the cast
			// truncates toward zero.
			progress = (int) (startProgress + (endProgress - startProgress) * interpolatedTime);
			postInvalidate();
		}
	};
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			startNextAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		progress = 0;
		
		//初始化底部文字
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		
		//初始化前景进度条文字
		percentPaint = new Paint(textPaint);
		
		//初始化前景进度条
		arcPaint = new Paint();
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStrokeWidth(30.0f);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setShader(sweepShader);
		
		//初始化背景
		trackPaint = new Paint(arcPaint);
		trackPaint.setAlpha(0x24);

		//初始化进度条动画
		progressAnimation.setDuration(1000);
		progressAnimation.setAnimationListener(animationListener);
	}

	/**
	 * Returns false and clears animating when the queue is empty; this is what ends the chain
	 * started by enqueueProgress or onAnimationEnd.
	 */
	private boolean startNextAnimation() {
		animating = true;
		// reset lets the same Animation object be started again for the next target.
		progressAnimation.reset();
		Integer targetProgress = pendingQueue.poll();
		if (targetProgress == null) {
			animating = false;
			return false;
		}
		startProgress = progress;
		endProgress = targetProgress;
		//每1%进度用时10毫秒
		progressAnimation.setDuration(Math.abs(startProgress - endProgress) * 3600 / 360);
		startAnimation(progressAnimation);
		return true;
	}

	/**
	 * Values are added in order and played one after another; if a chain is already running, they
	 * join its queue.
	 */
	public void enqueueProgress(Integer... pendingProgress) {
		pendingQueue.addAll(Arrays.asList(pendingProgress));
		if (!animating)
			startNextAnimation();
	}

	public boolean isAnimating() {
		return animating;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int centerX = width / 2;
		int centerY = height / 2;
		// The radius only scales the text; the ring itself fills the view minus padding, so a
		// non-square view draws an oval.
		int radius = Math.min(width, height) / 2;
		float textHeight = 50;
		//绘图区域
		RectF oval = new RectF(padding, padding, width - padding, height - padding);
		gradientMatrix.setRotate(-90, 0, 0);	
		gradientMatrix.postTranslate(centerX, centerY);		
		sweepShader.setLocalMatrix(gradientMatrix);
		
		// Progress 25 gives 90 degrees: the colored arc runs clockwise from the top for 90
		// degrees, and the faint track fills the other 270.
		float angle = 360 * (((float) progress) / 100);
		//绘制进度条
		canvas.drawArc(oval, -90, angle, false, arcPaint);
		//绘制背景条
		canvas.drawArc(oval, angle - 90, 360 - angle, false, trackPaint);

		String percent = String.valueOf(progress);
		//绘制静止状态下的进度百分比
		textPaint.setTextSize(textHeight);
		textPaint.getTextBounds(percent, 0, percent.length(), textBounds);
		
		// The text is first measured at size 50, then rescaled so the digits' height is a quarter
		// of the radius; with a radius of 200 the digits come out about 50 pixels tall.
		textHeight = textHeight / (textBounds.height());
		textHeight = textHeight * (radius * 0.25f);
		textPaint.setTextSize(textHeight);
		textPaint.getTextBounds(percent, 0, percent.length(), textBounds);

		//绘制动态状态下的百分比
		percentPaint.setTextSize(textHeight/2);
		percentPaint.getTextBounds("%", 0, 1, percentBounds);

		//绘制前景进度条百分比
		canvas.drawText(percent, (width - textBounds.width() - percentBounds.width()*1.3f)/2, (textBounds.height() + height) / 2, textPaint);
		canvas.drawText("%", (width - textBounds.width() - percentBounds.width())/2 + textBounds.width() + percentBounds.width()*0.3f, (textBounds.height() + height) / 2, percentPaint);
	}

	/**
	 * Clamps to 0..100 and does not request a redraw, so the new value shows on the next draw.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		this.progress = Math.min(100, this.progress);
		this.progress = Math.max(0, this.progress);
	}
}
