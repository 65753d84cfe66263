/*
 * Feeds a spinner a run of consecutive integers from min to max inclusive, shown in the brand font
 * and colour. setNumItems fixes the range and refreshes the spinner. getItem turns a position into
 * its number, and both view methods render that number as text. Until setNumItems runs, all three
 * int fields are 0, so the count is 0 and the spinner is empty. Both views are built anew on every
 * call and ignore convertView; only the closed view gets a white background.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import au.com.fenratro.library.utils.TypefaceCache;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class CalculatorSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
  Context _context;
  private int _min;
  private int _max;
  private int _numItems;

  private TypefaceCache _typeFaceCache;

  public CalculatorSpinnerAdapter(Context context)
  {
    _context = context;
    _typeFaceCache = TypefaceCache.getInstance();
  }

  /**
   * Both ends count, e.g. min 2 and max 6 give five items, 2 through 6.
   */
  public void setNumItems(int min, int max)
  {
    _min = min;
    _max = max;
    _numItems = max + 1 - min;
    // Makes the spinner fetch the new count and rebuild its rows.
    notifyDataSetChanged();
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    // this is to make spinner lists look the same as main spinner
    FrameLayout view = new FrameLayout(_context);
    // Sizes in dp are converted to pixels: 72dp wide and 30sp text for the store app, 48dp and
    // 20sp otherwise.
    view.setMinimumWidth(Device.toPixels(Config.IS_STORE_APP ? 72 : 48));
    TextView textView = new TextView(_context);
    textView.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 30 : 20);
    textView.setTextColor(Config.BRAND_TEXT_COLOR);
    // Concatenating with an empty string gives the item's decimal text.
    textView.setText("" + getItem(position));
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    view.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    return view;
  }

  @Override
  public int getCount()
  {
    return _numItems;
  }

  @Override
  public Object getItem(int position)
  {
    // The item is the boxed number itself, e.g. min 3 at position 2 gives 5.
    return _min + position;
  }

  @Override
  public long getItemId(int position)
  {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // this is to make spinner lists look the same as main spinner
    FrameLayout view = new FrameLayout(_context);
    view.setMinimumWidth(Device.toPixels(Config.IS_STORE_APP ? 72 : 48));
    // Only the closed spinner view is white; dropdown rows keep the frame's default background.
    view.setBackgroundColor(Color.WHITE);
    TextView textView = new TextView(_context);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 30 : 20);
    textView.setTextColor(Config.BRAND_TEXT_COLOR);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    textView.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
    textView.setText("" + getItem(position));
    view.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    return view;
  }

  @Override
  public int getItemViewType(int position)
  {
    // All rows share one layout, so view type 0 and a type count of 1 agree.
    return 0;
  }

  @Override
  public int getViewTypeCount()
  {
    return 1;
  }

  @Override
  public boolean hasStableIds()
  {
    return true;
  }
}
