/*
 * A Drawable that strokes a coloured, anti-aliased rectangular frame set in from the edges of
 * whatever canvas it draws on.
 */
package au.com.fenratro.library;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import net.velbeza.android.utilities.Device;

public class Border extends Drawable {
    Paint _paint;

    public Border (int color) {
        _paint = new Paint();
        _paint.setColor(color);
        _paint.setAntiAlias(true);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(Device.toPixels(4));
    }

    @Override
    public void draw(Canvas canvas) {
        // The inset equals the stroke width, and a stroke is centred on the rectangle's edge, so
        // the whole line stays inside the canvas with a gap before the canvas edge.
        canvas.drawRect(Device.toPixels(4), Device.toPixels(4), canvas.getWidth() - Device.toPixels(4), canvas.getHeight() - Device.toPixels(4), _paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }
}
