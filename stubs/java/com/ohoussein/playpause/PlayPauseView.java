/*
 * The colour is fixed and the layout attributes are ignored, and toggle switches the drawing at
 * once, unlike the library's view, which animates between play and pause.
 */
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the play/pause button library (not served here): shows a play triangle or two pause
 * bars; toggle() switches between them and isPlay() is true while it shows play.
 */
public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean play = true;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3F51B5);
        setClickable(true);
    }

    public boolean isPlay() {
        return play;
    }

    public void toggle() {
        play = !play;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (play) {
            Path triangle = new Path();
            triangle.moveTo(w / 4, h / 5);
            triangle.lineTo(w * 4 / 5, h / 2);
            triangle.lineTo(w / 4, h * 4 / 5);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else {
            canvas.drawRect(w / 4, h / 5, w * 0.45f, h * 4 / 5, paint);
            canvas.drawRect(w * 0.55f, h / 5, w * 3 / 4, h * 4 / 5, paint);
        }
    }
}
