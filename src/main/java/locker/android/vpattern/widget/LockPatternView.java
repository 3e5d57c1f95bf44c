package locker.android.vpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern grid that fills the view. Cells are picked by touch and reported to an
 * {@link OnPatternListener}; the finished pattern stays on screen until clearPattern is called.
 */
public class LockPatternView extends View {

    /**
     * A touch counts as a hit within this fraction of the smaller cell side from a cell centre.
     */
    private static final float HIT_FACTOR = 0.35f;
    /**
     * Path line width as a fraction of the smaller cell side.
     */
    private static final float LINE_WIDTH_FACTOR = 0.05f;
    private static final int COLOR_CORRECT = Color.WHITE;
    private static final int COLOR_WRONG = Color.RED;

    /**
     * One cell of the grid; its index is row * 3 + column.
     */
    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    /**
     * True between a DOWN and the following UP or CANCEL taken while input was enabled.
     */
    private boolean tracking = false;
    private float cellWidth;
    private float cellHeight;
    private Paint linePaint;
    private Paint ringPaint;
    private Paint fillPaint;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * In stealth mode the path is hidden: no lines and no highlight on selected cells. Touch
     * input and the listener calls are unchanged.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
        tracking = false;
    }

    /**
     * Returns a copy of the current pattern, in the order the cells were added.
     */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /**
     * Empties the pattern, sets the mode back to Correct and tells the listener.
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
        displayMode = DisplayMode.Correct;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = w / 3f;
        cellHeight = h / 3f;
    }

    private float centerX(int column) {
        return cellWidth * (column + 0.5f);
    }

    private float centerY(int row) {
        return cellHeight * (row + 0.5f);
    }

    /**
     * Returns the cell hit at (x, y), or null when the point is not close enough to any centre.
     */
    private Cell hitCell(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) {
            return null;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row > 2 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float hitRadius = HIT_FACTOR * Math.min(cellWidth, cellHeight);
        if (dx * dx + dy * dy > hitRadius * hitRadius) {
            return null;
        }
        return new Cell(row, column);
    }

    /**
     * Adds the cell at (x, y) unless there is none or it is already in the pattern.
     */
    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            if (pattern.size() == 1) {
                listener.onPatternStart();
            }
            listener.onPatternCellAdded(getPattern());
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                invalidate();
                tracking = true;
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(getPattern());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return true;
            default:
                return true;
        }
    }

    private int patternColor() {
        return displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        float side = Math.min(cellWidth, cellHeight);
        if (!inStealthMode && pattern.size() > 1) {
            linePaint.setColor(patternColor());
            linePaint.setStrokeWidth(side * LINE_WIDTH_FACTOR);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row),
                        centerX(to.column), centerY(to.row), linePaint);
            }
        }
        // PatternPhotoView's photos reach 3.4 radii from the centre: side / 8 keeps them apart.
        float radius = side / 8f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean partOfPattern = !inStealthMode && selected[row][column];
                drawCell(canvas, centerX(column), centerY(row), radius, partOfPattern, 1f,
                        row * 3 + column);
            }
        }
    }

    /**
     * Draws one cell as a white ring, filled in the display mode's colour when the cell is part
     * of the pattern. alpha (0..1) scales the paint alpha of both.
     */
    protected void drawCell(Canvas canvas, float centerX, float centerY, float radius,
                            boolean partOfPattern, float alpha, int cellIndex) {
        int paintAlpha = Math.round(255 * Math.max(0f, Math.min(1f, alpha)));
        if (partOfPattern) {
            fillPaint.setColor(patternColor());
            fillPaint.setAlpha(paintAlpha);
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }
        ringPaint.setStrokeWidth(radius / 8f);
        ringPaint.setAlpha(paintAlpha);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
    }
}
