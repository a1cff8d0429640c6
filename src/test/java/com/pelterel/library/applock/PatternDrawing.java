/*
 * Turns cell numbers into touch events at the cell centres of a laid-out pattern widget. It also
 * gets the pattern string the widget reports for given cells, so tests can store or compare the
 * exact password a drawing yields.
 */
package com.pelterel.library.applock;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eftimoff.patternview.PatternView;

/** Draws a pattern on a laid-out 3x3 pattern widget; cells are numbered 0..8 row by row. */
public final class PatternDrawing {
    private PatternDrawing() {
    }

    /** The pattern widget inside a PasswordView (its only child). */
    public static View widgetOf(View passwordView) {
        return ((ViewGroup) passwordView).getChildAt(0);
    }

    public static void draw(View widget, int... cells) {
        // Cells are square, and the 3x3 grid is centred in the widget. For a 300x300 widget, cell
        // is 100 and left and top are 0, so cell 5 (column 5%3=2, row 5/3=1) is touched at x=250,
        // y=150.
        float cell = Math.min(widget.getWidth(), widget.getHeight()) / 3f;
        float left = (widget.getWidth() - 3 * cell) / 2, top = (widget.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = left + (cells[i] % 3 + 0.5f) * cell;
            y = top + (cells[i] / 3 + 0.5f) * cell;
            // Sends one DOWN at the first cell, then a MOVE for each further cell, all stamped
            // with the same time; UP is sent at the last point. With no cells, only an UP at (0,0)
            // is sent.
            widget.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The pattern string a fresh widget reports for the cells. */
    public static String patternOf(Context context, int... cells) {
        PatternView widget = new PatternView(context);
        widget.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 300, 300);
        // A one-element array lets the lambda store the result; it stays null if the widget
        // reports no pattern.
        final String[] drawn = new String[1];
        widget.setOnPatternDetectedListener((pattern, count, list) -> drawn[0] = pattern);
        draw(widget, cells);
        return drawn[0];
    }

    /** Measures and lays out a view tree at a phone-like size. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
