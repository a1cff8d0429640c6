/*
 * Local replacement for the outside pattern-lock widget com.eftimoff.patternview.PatternView, which
 * no registry serves in the form the app calls (see the README). A grid of cells drawn with the
 * given bitmaps, the path drawn by touch in the path colour, the start and detected callbacks,
 * clear (c()) and the wrong state (d()). Grid size, cell size and colours come from the
 * ApplockPatternView attributes.
 */
package com.eftimoff.patternview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eftimoff.patternview.cells.Cell;
import com.pelterel.library.R;

import java.util.ArrayList;

/**
 * Tracks a touch across a centred grid of square cells and reports the cells it passed. A down
 * event empties the selection and falls through into the move case, where each point adds the cell
 * whose circle it lies in, unless that cell is already chosen. The circle's radius is 40% of the
 * cell side, and the first cell added fires the start callback. On lift the selection is reported
 * as dash-joined indices (row * columns + column), its size and a copy. c() saves a non-empty
 * selection before clearing it, so that d() can put it back and draw it in red as plain circles
 * instead of bitmaps.
 */
public class PatternView extends View {

    /** Called when a finger lifts after touching at least one cell. */
    public interface c {
        void a(String pattern, int cellCount, ArrayList<Cell> cells);
    }

    /** Called when a drawing starts on the first cell. */
    public interface d {
        void a();
    }

    private static final int WRONG_COLOR = Color.RED;

    private int rows = 3;
    private int columns = 3;
    private int circleSize;
    private int pathColor = Color.WHITE;
    private int circleColor = Color.LTGRAY;
    private int dotColor = Color.DKGRAY;
    private Bitmap defaultBitmap;
    private Bitmap selectedBitmap;
    private c detectedListener;
    private d startListener;
    private final ArrayList<Cell> cells = new ArrayList<>();
    private ArrayList<Cell> lastCells = new ArrayList<>();
    private boolean wrong;
    private float touchX = -1;
    private float touchY = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleSize = (int) (64 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplockPatternView);
        rows = a.getInt(R.styleable.ApplockPatternView_gridRows, rows);
        columns = a.getInt(R.styleable.ApplockPatternView_gridColumns, columns);
        circleSize = a.getDimensionPixelSize(R.styleable.ApplockPatternView_circleSize, circleSize);
        pathColor = a.getColor(R.styleable.ApplockPatternView_pathColor, pathColor);
        circleColor = a.getColor(R.styleable.ApplockPatternView_circleColor, circleColor);
        dotColor = a.getColor(R.styleable.ApplockPatternView_dotColor, dotColor);
        a.recycle();
    }

    public void setOnPatternDetectedListener(c listener) {
        detectedListener = listener;
    }

    public void setOnPatternStartListener(d listener) {
        startListener = listener;
    }

    /** Clears the drawn pattern; the last one is kept for d(). */
    public void c() {
        if (!cells.isEmpty())
            lastCells = new ArrayList<>(cells);
        cells.clear();
        wrong = false;
        touchX = touchY = -1;
        invalidate();
    }

    /** Shows the last drawn pattern as wrong until the next touch. */
    public void d() {
        if (cells.isEmpty())
            cells.addAll(lastCells);
        wrong = true;
        invalidate();
    }

    public void setPathColor(int color) {
        pathColor = color;
        invalidate();
    }

    public void setDefaultBitmap(int resId) {
        setDefaultBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        if (bitmap != null)
            defaultBitmap = bitmap;
        invalidate();
    }

    public void setSelectedBitmap(int resId) {
        setSelectedBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setSelectedBitmap(Bitmap bitmap) {
        if (bitmap != null)
            selectedBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = sizeFor(widthMeasureSpec, columns * circleSize);
        int height = sizeFor(heightMeasureSpec, rows * circleSize);
        int side = Math.min(width, height);
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : side,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : side);
    }

    private static int sizeFor(int spec, int wanted) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, wanted);
            default:
                return wanted;
        }
    }

    private float cellSize() {
        return Math.min((float) getWidth() / columns, (float) getHeight() / rows);
    }

    private float centerX(int column) {
        return (getWidth() - cellSize() * columns) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * rows) / 2 + cellSize() * (row + 0.5f);
    }

    /** The cell whose circle holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float radius = cellSize() * 0.4f;
        for (int r = 0; r < rows; r++)
            for (int col = 0; col < columns; col++)
                if (Math.hypot(x - centerX(col), y - centerY(r)) <= radius)
                    return new Cell(r, col);
        return null;
    }

    private boolean isSelected(int row, int column) {
        for (Cell cell : cells)
            if (cell.row == row && cell.column == column)
                return true;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                wrong = false;
            case MotionEvent.ACTION_MOVE:
                Cell hit = cellAt(event.getX(), event.getY());
                if (hit != null && !isSelected(hit.row, hit.column)) {
                    cells.add(hit);
                    if (cells.size() == 1 && startListener != null)
                        startListener.a();
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                if (!cells.isEmpty() && detectedListener != null)
                    detectedListener.a(patternString(), cells.size(), new ArrayList<>(cells));
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Cell numbers (row * columns + column) in drawing order, so each sequence has its own string. */
    private String patternString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : cells) {
            if (builder.length() > 0)
                builder.append('-');
            builder.append(cell.row * columns + cell.column);
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int color = wrong ? WRONG_COLOR : pathColor;
        paint.setStrokeWidth(size / 12);
        paint.setColor(color);
        for (int i = 1; i < cells.size(); i++)
            canvas.drawLine(centerX(cells.get(i - 1).column), centerY(cells.get(i - 1).row),
                    centerX(cells.get(i).column), centerY(cells.get(i).row), paint);
        if (!cells.isEmpty() && touchX >= 0) {
            Cell last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        int half = (int) (size * 0.3f);
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < columns; col++) {
                int x = (int) centerX(col);
                int y = (int) centerY(r);
                boolean selected = isSelected(r, col);
                Bitmap bitmap = selected ? selectedBitmap : defaultBitmap;
                if (bitmap != null && !(selected && wrong)) {
                    canvas.drawBitmap(bitmap, null, new Rect(x - half, y - half, x + half, y + half), null);
                } else {
                    paint.setColor(selected ? color : circleColor);
                    canvas.drawCircle(x, y, half, paint);
                    paint.setColor(dotColor);
                    canvas.drawCircle(x, y, half / 4f, paint);
                }
            }
        }
    }
}
