/*
 * Round image key that can overlay its Integer tag as a centred white number. setShowNumber(true)
 * draws the number and schedules the view itself, as a Runnable, to hide it again after
 * DISPLAY_DURATION_MS. Touches dim the key while it is pressed.
 */
package com.beldezo.core.vpattern.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.lockscreen.recorder.photo.pattern.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class KeyPadView extends CircleImageView implements Runnable{
    private static final long DISPLAY_DURATION_MS = 5000;
    private static final String TAG = KeyPadView.class.getSimpleName();
    /**
     * Read by onDraw and changed only through setShowNumber or initPaint.
     */
    private boolean showNumber;
    private Paint textPaint;
    public KeyPadView(Context context) {
        super(context);
        initPaint();
    }

    public KeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public KeyPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setShowNumber(boolean showNumber) {
        boolean wasShown = this.showNumber;
        this.showNumber = showNumber;
        // Redraws only on a real change, so repeated shows don't invalidate.
        if(wasShown != this.showNumber){
            Log.d(TAG, "invalidate keypadView");
            invalidate();
        }
        // Each show restarts the 5 s auto-hide. Removing the callback first keeps a single
        // pending hide.
        if(this.showNumber){
            Log.d(TAG, "post delay this");
            removeCallbacks(this);
            postDelayed(this, DISPLAY_DURATION_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tag must be an Integer; anything else fails the cast.
        if(getTag() != null && showNumber){
            int number = (int) getTag();
            int x = canvas.getWidth() / 2;
            // Baseline that centres the glyphs vertically: with height 200, ascent −40 and descent
            // 10, y = 100 − (−30)/2 = 115.
            int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
            canvas.drawText(String.valueOf(number), x, y, textPaint);
        }
    }

    private void initPaint() {
        setClickable(true);
        showNumber = false;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_huge));
        textPaint.setColor(Color.WHITE);
        // Alpha 210 of 255 lets the key image show slightly through the digits.
        textPaint.setAlpha(210);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                final float dimAmount = 0.6f;
                setAlpha(dimAmount);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
        }
        super.onTouchEvent(event);
        // Always returns true, so the view keeps receiving the rest of the gesture and can restore
        // full alpha on up or cancel.
        return true;
    }

    @Override
    public void run() {
        Log.d(TAG, "runnable " + getTag());
        // Called from the delayed post; the change from true to false triggers the redraw that
        // hides the number.
        setShowNumber(false);
    }
}
