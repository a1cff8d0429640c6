/*
 * Arranges a ring of StarView children around the center of this layout and, when the layout's tag
 * is "animation", keeps sending each one toward that center. init builds one unit direction per
 * row and one star per row and column, and adds the stars as children. onLayout then places star i
 * at a random distance along its direction and starts its animation. The stars list is filled row
 * by row, so index i pairs row i / mColumnCount with column i % mColumnCount.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class StarLinearLayout extends LinearLayout {
	private ArrayList<StarView> mStars = new ArrayList<StarView>();
	private ArrayList<PointF> mPoints = new ArrayList<PointF>();
	private int mRowCount = 10;
	/**
	 * Static, so every instance shares this value; with 1 column each direction gets exactly one
	 * star.
	 */
	private static int mColumnCount = 1;

	private boolean mAnimated = false;

	public StarLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public StarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// The tag comes from the android:tag attribute, which the View constructor reads, so
		// animation can only be turned on through this constructor.
		String tag = (String) this.getTag();
		if (tag != null && tag.equals("animation")) {
			mAnimated = true;
		} else {
			mAnimated = false;
		}
	}

	/**
	 * Returns a value in [begin, end). If end is not above begin, it returns begin instead of
	 * passing a bound of 0 to nextInt; for example radius / 4 is 0 when the view is under 8 px on
	 * its short side.
	 */
	private int randomInRange(int begin, int end) {
		int distance = end - begin;
		if (distance > 0) {
			Random rnd = new Random();
			return begin + rnd.nextInt(distance);
		}
		return begin;

	}

	private void init(Context context) {

		// With 10 rows the step is 36.0 degrees. Each point is a (sin, cos) pair, so it has length 1 and
		// is scaled by a distance in onLayout.
		double step = 360.0 / mRowCount;
		for (int i = 0; i < mRowCount; i++) {
			PointF point = new PointF((float) (Math.sin(Math.toRadians(i * step))),
					(float) (Math.cos(Math.toRadians(i * step))));
			mPoints.add(point);
		}

		for (int i = 0; i < mRowCount * mColumnCount; i++) {
			StarView starView = new StarView(context);
			mStars.add(starView);
		}

		for (StarView starView : mStars) {
			this.addView(starView);
		}

		this.measure(0, 0);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getWidth();
		int height = getHeight();
		int radius = Math.min(width, height) / 2;

		int i = 0;
		for (PointF point : mPoints) {
			for (int m = 0; m < mColumnCount; m++) {
				// Every layout pass draws new offsets and starts new animations. With width 400
				// and height 300, radius is 150 and the offset lies in 0..36. For row 0, whose
				// point is (0, 1), an offset of 10 gives distance 160, so the star centers at
				// (200, 310), just outside the inscribed circle. With one column, m is always 0,
				// so only the outward branch runs.
				int randomOffset = randomInRange(0, radius / 4);
				int distance = 0;
				if (m % 2 == 0) {
					distance = radius + randomOffset;
				} else {
					distance = radius - randomOffset;
				}
				int x = (int) (point.x * distance) + width / 2;
				int y = (int) (point.y * distance) + height / 2;

				StarView starView = mStars.get(i);
				float radiusStarView = starView.getRadius();
				starView.layout((int) (x - radiusStarView),
						(int) (y - radiusStarView), (int) (x + radiusStarView),
						(int) (y + radiusStarView));

				i++;

				if (mAnimated) {
					// Moves the star from its placed spot to the layout's center, here by (0,
					// -160), repeating forever with a random period of 500 to 2999 ms.
					Animation anim = new TranslateAnimation(0, width / 2 - x, 0,
							height / 2 - y);
					anim.setDuration(randomInRange(500, 3000));
					anim.setRepeatCount(Animation.INFINITE);
					starView.startAnimation(anim);
				}

			}
		}

	}
}
