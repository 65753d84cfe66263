/*
 * Shows a TextView's text turned a quarter turn. It swaps width and height when measuring and
 * placing the view, then rotates the canvas when drawing. Bottom vertical gravity makes the text
 * read bottom-up instead of top-down.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView{
  final boolean topDown;

  public VerticalTextView(Context context, AttributeSet attrs){
    super(context, attrs);
    final int gravity = getGravity();
    // Bottom gravity is changed to top, keeping the horizontal bits, and only marks the text as
    // reading bottom-up.
    if(Gravity.isVertical(gravity) 
          && (gravity&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM){
      setGravity((gravity&Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
      topDown = false;
    }else{
      topDown = true;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The text is measured with the specs swapped and the result swapped back, so a line measuring
    // 100 by 20 takes up 20 by 100.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected boolean setFrame(int l, int t, int r, int b) {
    // The assigned bounds are swapped back, so the view's own width is the text length and its
    // height is the text thickness, which draw uses for its rotation.
    return super.setFrame(l, t, l+(b-t), t+(r-l));
  }

  @Override
  public void draw(Canvas canvas) {
    if(topDown){
      canvas.translate(getHeight(), 0);
      canvas.rotate(90);
    }else{
      canvas.translate(0, getWidth());
      canvas.rotate(-90);
    }
    canvas.clipRect(0, 0, getWidth(), getHeight());
    super.draw(canvas);
  }
}
