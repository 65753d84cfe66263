/*
 * Horizontally scrolling row of colour swatch buttons, one per Drawdown, with the chosen swatch
 * outlined by a thin black rectangle. setItems rebuilds the row and selects the first item; taps
 * go through buttonTapped, which clears the selected state of every other button, records the
 * choice and reports the button and its list index to the listener. _selectedButton and
 * _selectedButtonRect are shared with onDraw, and invalidate makes the outline follow each change.
 * Register the listener before setItems, or the first item's selection is not reported.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import au.com.fenratro.library.OnButtonSelectedListener;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.ArrayList;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.StringUtils;

public class DrawdownPicker extends HorizontalScrollView {

    private Paint _paint;

    public DrawdownPicker(final Context context) {
        super(context);

        setHorizontalScrollBarEnabled(false);

        // Stroke-only paint, so the outline drawn in onDraw leaves the swatch inside it unpainted.
        _paint = new Paint();
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.BLACK);
        _paint.setStrokeWidth(1);

        buttonsArray     = new ArrayList<android.widget.Button>();
        _typeFaceCache   = TypefaceCache.getInstance();

        _parentLayout = new LinearLayout(context);
        _parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        _parentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The vertical padding leaves room above and below the buttons for the outline, which
        // reaches 2 converted units beyond each one.
        _parentLayout.setPadding(0, Device.toPixels(5), 0, Device.toPixels(5));
        addView(_parentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout _parentLayout;
    public ArrayList<android.widget.Button> buttonsArray;
    private TypefaceCache _typeFaceCache;

    /**
     * Rebuilds the whole row. The first item is selected and reported to the listener at once. An
     * empty list adds no buttons and leaves nothing selected.
     */
    public void setItems(ArrayList<Drawdown> drawdowns) {
        // Only the buttons this picker added are removed; clearing _selectedButton stops onDraw
        // from outlining a detached button when the new list is empty.
        for (android.widget.Button button : buttonsArray) {
            _parentLayout.removeView(button);
        }
        buttonsArray.clear();
        _selectedButton = null;

        int spacer = Device.toPixels(5);
        // Each swatch takes 100 plus 5 on each side, so three drawdowns make a row 330 converted
        // units wide, which scrolls when wider than the view.
        Size size  = new Size(Device.toPixels(100), Device.toPixels(44));

        for (int i = 0; i < drawdowns.size(); i++) {
            Drawdown drawdown = drawdowns.get(i);
            android.widget.Button button = new android.widget.Button(getContext());
            button.setAllCaps(false);
            button.setText(StringUtils.toTitleCase(drawdown.tintName));
            button.setTextSize(12);
            button.setTextColor(Color.WHITE);
            // A dark translucent shadow behind the white label keeps it legible on pale swatch
            // colours.
            DrawableUtils.setShadowLayerSafely(button, 12, 0, 0, Color.parseColor("#99000000"));
            button.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
            // Padding only on the left and top, with left gravity, puts the label in the swatch's
            // upper-left corner.
            button.setPadding(Device.toPixels(5), Device.toPixels(5), 0, 0);
            button.setGravity(Gravity.LEFT);
            // The swatch colour is built from the drawdown's sRGB components, with sRGB() called
            // once per channel.
            button.setBackgroundColor(Color.rgb(drawdown.sRGB().r, drawdown.sRGB().g, drawdown.sRGB().b));
            // The index stored here is cast back to Integer in buttonTapped and is the position
            // reported to the listener.
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonTapped((android.widget.Button) view);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size.width, size.height);
            lp.leftMargin  = spacer;
            lp.rightMargin = spacer;
            _parentLayout.addView(button, lp);
            // The first button is selected before it joins buttonsArray and before layout, so its
            // bounds are still zero and the listener fires during setItems.
            if (i == 0) {
                 buttonTapped(button);
            }
            buttonsArray.add(button);
        }
    }

    /**
     * Makes the given button the only selected one: every button in buttonsArray is deselected,
     * then this one is selected and stored for onDraw.
     */
    private void buttonTapped(android.widget.Button button) {
        for (android.widget.Button b : buttonsArray) {
            b.setSelected(false);
        }
        button.setSelected(true);
        _selectedButton = button;
        // The outline is 2 converted units larger on each side; with Device.toPixels(2) giving 2,
        // a button spanning 5 to 105 gets an outline from 3 to 107.
        _selectedButtonRect = new Rect(_selectedButton.getLeft()  - Device.toPixels(2), _selectedButton.getTop()    - Device.toPixels(2),
                                       _selectedButton.getRight() + Device.toPixels(2), _selectedButton.getBottom() + Device.toPixels(2));
        // Requests a redraw so onDraw moves the outline to the new selection.
        invalidate();
        // The listener is optional; with none set, selection changes only the view state.
        if (onButtonSelectedListener != null) {
            onButtonSelectedListener.buttonSelected(_selectedButton, (Integer)_selectedButton.getTag());
        }
    }

    private OnButtonSelectedListener onButtonSelectedListener;
    public  void setOnButtonSelectedListener(OnButtonSelectedListener onButtonSelectedListener) {
        this.onButtonSelectedListener = onButtonSelectedListener;
    }

    private android.widget.Button _selectedButton;
    private Rect _selectedButtonRect;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is outlined until a button has been selected. The outline follows the button's
        // bounds at drawing time, as a button selected before the first layout has none yet.
        if (_selectedButton != null && _selectedButtonRect != null) {
            _selectedButtonRect.set(_selectedButton.getLeft()  - Device.toPixels(2), _selectedButton.getTop()    - Device.toPixels(2),
                                    _selectedButton.getRight() + Device.toPixels(2), _selectedButton.getBottom() + Device.toPixels(2));
            canvas.drawRect(_selectedButtonRect, _paint);
        }
    }
}
