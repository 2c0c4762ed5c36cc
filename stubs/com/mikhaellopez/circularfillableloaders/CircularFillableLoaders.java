// Stand-in for com.mikhaellopez:circularfillableloaders (not served): a plain view, a circle filled
// up to the given progress (0 to 100).
package com.mikhaellopez.circularfillableloaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircularFillableLoaders extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    /**
     * Ignores the layout attributes and draws a still fill in a fixed green, unlike the library,
     * which reads its wave and border attributes.
     */
    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7D32);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.save();
        canvas.clipRect(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.restore();
    }
}
