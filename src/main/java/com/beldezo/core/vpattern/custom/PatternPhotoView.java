/*
 * Pattern lock view that paints each of its nine cells as a photo clipped to the outline of the
 * current mask style. Cell bitmaps come from setCellBitmap. drawCell builds a PathCellDrawable for
 * a cell on first use and caches it with its bounds. A theme change or a new bitmap clears that
 * cache, so the next draw rebuilds it. The mask shape is loaded from MaskStyles according to the
 * mask type in LockPrefs, and the base view's own cell drawing is layered on top only for cells in
 * the pattern.
 */
package com.beldezo.core.vpattern.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.custom.mask.MaskStyles;

import java.io.IOException;

import locker.android.vpattern.widget.LockPatternView;

import org.xmlpull.v1.XmlPullParserException;

public class PatternPhotoView extends LockPatternView {

    /**
     * Half the side of a cell's square, as a multiple of the pattern dot radius.
     */
    private static final float CELL_SCALE = 3.4f;
    /**
     * Starts at −1 so the first refreshTheme always loads a style.
     */
    private int themeIndex = -1;
    private MaskStyles.MaskStyle skin = null;
    private Drawable[] cellDrawables;
    private Bitmap[] cellBitmaps;
    /**
     * Filled when a cell's drawable is built in drawCell; invalidateCell redraws just these
     * bounds.
     */
    private Rect[] cellBounds;

    public PatternPhotoView(Context context) {
        super(context);
        initArrays();
    }

    public PatternPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initArrays();
    }

    private void initArrays() {
        cellDrawables = new Drawable[9];
        cellBitmaps = new Bitmap[9];
        cellBounds = new Rect[9];
        refreshTheme();
    }

    public void invalidateCell(int cellIndex){
        invalidate(cellBounds[cellIndex]);
    }

    public void refreshTheme() {
        refreshTheme(false);
    }

    public void refreshTheme(boolean forceInvalidate) {
        int newStyle = LockPrefs.getMaskType(getContext());
        // Clearing every cached drawable makes each cell rebuild with the new mask path on its
        // next draw. If loading throws, the trace is printed and skin keeps its previous value.
        if (newStyle != themeIndex || forceInvalidate) {
            themeIndex = newStyle;
            for (int i = 0; i < cellDrawables.length; i++) {
                cellDrawables[i] = null;
            }

            try {
                skin = MaskStyles.loadStyle(getResources(), MaskStyles.styles[themeIndex]);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void setCellBitmap(Bitmap cellBitmap, int cellIndex, boolean invalidate) {
        // Clearing the drawable makes the next draw use the new bitmap. A redraw is requested
        // only when invalidate is true.
        cellBitmaps[cellIndex] = cellBitmap;
        cellDrawables[cellIndex] = null;
        if (invalidate) {
            invalidate();
        }
    }

    public void setCellBitmap(Bitmap cellBitmap, int cellIndex) {
        setCellBitmap(cellBitmap, cellIndex, false);
    }

    @Override
    protected void drawCell(Canvas canvas, float leftX, float topY, float radius, boolean partOfPattern, float strokeAlpha, int cellIndex) {
        if (cellDrawables[cellIndex] == null) {
            // leftX and topY are used as the cell's centre: with radius 20, halfSide is 68 and the
            // square spans 136×136 around it.
            float halfSide = radius * CELL_SCALE;
            cellBounds[cellIndex] = new Rect((int) (leftX - halfSide), (int) (topY - halfSide),
                    (int) (leftX + halfSide), (int) (topY + halfSide));

            // Cells without a bitmap get a gray placeholder sized to their square.
            if (cellBitmaps[cellIndex] == null) {
                cellBitmaps[cellIndex] = Bitmap.createBitmap(cellBounds[cellIndex].width(),
                        cellBounds[cellIndex].height(), Bitmap.Config.ARGB_8888);
                cellBitmaps[cellIndex].eraseColor(Color.GRAY);
            }

            // The outline is white and an eighth of the radius wide, 2.5 px for radius 20. The
            // mask path is copied so each cell has its own to transform.
            cellDrawables[cellIndex] =
                    new PathCellDrawable(cellBitmaps[cellIndex], Color.WHITE, radius / 8f,
                            new Path(skin.path), skin.width, skin.height);

            cellDrawables[cellIndex].setBounds(cellBounds[cellIndex]);
        }
        cellDrawables[cellIndex].draw(canvas);
        if (partOfPattern) {
            // Cells in the pattern get the base view's drawing over the photo, with stroke alpha
            // 0.6.
            super.drawCell(canvas, leftX, topY, radius, partOfPattern, 0.6f, cellIndex);
        }
    }

    /**
     * Fills a mask path with the cell bitmap and strokes its outline, instead of drawing a plain
     * circle.
     */
    public static class PathCellDrawable extends CircleCellDrawable {
        private Path path;
        private RectF bounds;
        private Matrix matrix;

        public PathCellDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth, Path path, float pathWidth, float pathHeight) {
            super(bitmap, strokeColor, strokeWidth);
            this.path = new Path(path);
            // The path's own coordinate box, pathWidth by pathHeight, which is later mapped onto
            // the drawable's bounds.
            this.bounds = new RectF(0, 0, pathWidth, pathHeight);
            this.matrix = new Matrix();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            Matrix matrix2 = new Matrix();
            // super.onBoundsChange runs first, so drawRect already holds the new bounds. START
            // keeps the path's aspect ratio and aligns it to the top-left of the bounds. The path
            // is transformed in place, so each bounds change builds on the last mapping; drawCell
            // sets bounds once per drawable.
            matrix2.setRectToRect(this.bounds, drawRect, Matrix.ScaleToFit.START);
            path.transform(matrix2);
            path.close();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawPath(path, fillPaint);
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    /**
     * Draws a bitmap as a filled circle with an optional outline; the bitmap is painted through a
     * clamped shader rather than drawn directly.
     */
    public static class CircleCellDrawable extends Drawable {

        protected final BitmapShader shader;
        protected final Paint fillPaint;
        protected final RectF drawRect = new RectF();
        protected final Paint strokePaint;
        protected final float strokeWidth;
        protected final RectF shaderRect;
        protected float radius;
        protected float innerRadius;

        public CircleCellDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth) {
            // Uses integer halving, so a 137-pixel side gives radius 68.
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            if (strokeColor == null) {
                strokePaint = null;
            } else {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
            }
            this.strokeWidth = strokeWidth;
            // Pulling the outline in by half its width keeps the whole stroke inside the filled
            // circle.
            innerRadius = radius - strokeWidth / 2f;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            drawRect.set(bounds);
            radius = Math.min(bounds.width(), bounds.height()) / 2;
            innerRadius = radius - strokeWidth / 2f;
            Matrix matrix = new Matrix();
            // CENTER fits the whole bitmap inside the bounds without stretching and centres it;
            // the shader draws it through this matrix.
            matrix.setRectToRect(shaderRect, drawRect, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, fillPaint);
            if (strokePaint != null) {
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), innerRadius, strokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Only the fill follows alpha and color filters; the outline paint is untouched.
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
