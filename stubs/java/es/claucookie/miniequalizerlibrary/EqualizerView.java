package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stand-in for the mini equalizer library (not served here): three bars that jump while animating
 * and lie low when stopped.
 */
public class EqualizerView extends View implements Runnable {
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final float[] bars = {0.2f, 0.2f, 0.2f};
    private boolean animating;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar color is fixed in this stub, whereas the library takes it from its
        // foregroundColor attribute; animDuration is ignored too.
        paint.setColor(0xFFFF4081);
    }

    public void animateBars() {
        animating = true;
        removeCallbacks(this);
        post(this);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(this);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = 0.2f;
        }
        invalidate();
    }

    @Override
    public void run() {
        for (int i = 0; i < bars.length; i++) {
            bars[i] = 0.2f + 0.8f * random.nextFloat();
        }
        invalidate();
        if (animating) {
            postDelayed(this, 150);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) bars.length;
        for (int i = 0; i < bars.length; i++) {
            canvas.drawRect(i * width + 1, getHeight() * (1 - bars[i]), (i + 1) * width - 1, getHeight(), paint);
        }
    }
}
