/*
 * onDraw reads the shared button map at draw time, so a repaint shows the loaded config. Each
 * touch stores its point and repaints.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.teltalia.padtool.util.InjectUtil;

import app.support.ButtonParams;

/**
 * Background of the config-test panel: marks where the keys of the config in use touch the screen,
 * and the touches that arrive while testing.
 */
final class InjectTestView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means there has been no touch yet, so no red mark is drawn.
     */
    private float touchX = -1, touchY = -1;

    InjectTestView(Context context) {
        super(context);
        setBackgroundColor(0x22000000);
        paint.setTextSize(24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] origin = new int[2];
        // Stored centres are screen coordinates, so the view's own screen origin is subtracted.
        // Example: a centre at (500, 300) with the view at (0, 48) is drawn at (500, 252).
        getLocationOnScreen(origin);
        for (ButtonParams param : InjectUtil.getButtonConfigs().values()) {
            drawKey(canvas, param, origin);
            if (param.isLinked() && param.parent != null) {
                drawKey(canvas, param.parent, origin);
            }
        }
        if (touchX >= 0) {
            paint.setColor(Color.RED);
            canvas.drawCircle(touchX, touchY, 20, paint);
        }
    }

    private void drawKey(Canvas canvas, ButtonParams param, int[] origin) {
        float x = param.getRight() - origin[0];
        float y = param.getBottom() - origin[1];
        paint.setColor(Color.GREEN);
        canvas.drawCircle(x, y, 30, paint);
        paint.setColor(Color.WHITE);
        // The action name is written 30 px left of the centre and 50 px below it.
        canvas.drawText(param.getAction().name(), x - 30, y + 50, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        // Returning true keeps the whole gesture coming to this view.
        return true;
    }
}
