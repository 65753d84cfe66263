/*
 * Shows colour swatches in a grid. Each cell is a padded frame holding a vertical stack: a square
 * icon above a centred title. A holder kept in the frame's tag lets recycled cells be reused. Each
 * bind shows a placeholder, then downloads the swatch image at the icon's laid-out size. If the
 * icon has not been measured yet, it waits for the first layout pass. The icon's tag holds the
 * swatch id, so a late download for a recycled cell is dropped. Each cell's background is a Border
 * drawable that paints grid lines chosen by position.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.App;
import au.com.fenratro.library.models.Swatch;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.SquareView;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class ColourSwatchAdapter extends BaseAdapter
{
  /**
   * Owned by the adapter and changed only through buildData and clear; the caller's list is copied
   * in, never kept.
   */
  private final List<Swatch> _data = new ArrayList<Swatch>();
  private Context _context;
  private TypefaceCache _typeFaceCache;

  /**
   * Keeps the cell's icon params so a named swatch can restore them after the cell was used for
   * the skip option.
   */
  private final class ViewHolder
  {
    private SquareView icon;
    private TextView title;
    private LinearLayout.LayoutParams iconParams;
  }

  public ColourSwatchAdapter(Context context)
  {
    _context = context;
    _typeFaceCache = TypefaceCache.getInstance();
  }

  @Override
  public int getCount()
  {
    return _data.size();
  }

  @Override
  public Object getItem(int position)
  {
    return _data.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is the position, so an id names a slot, not a swatch.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    final Swatch swatch = (Swatch) getItem(position);
    final ViewHolder holder;
    // A full cell is built only when there is no view to recycle; otherwise the holder comes from
    // the tag.
    if (convertView == null)
    {
      FrameLayout wrapper = new FrameLayout(_context);
      LinearLayout linearLayout = new LinearLayout(_context);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      int leftAndRightPadding = Config.IS_STORE_APP ? 8 : 8;
      int topAndBottomPadding = Config.IS_STORE_APP ? 8 : 8;
      wrapper.setPadding(Device.toPixels(leftAndRightPadding), Device.toPixels(topAndBottomPadding), Device.toPixels(leftAndRightPadding), Device.toPixels(topAndBottomPadding));

      holder = new ViewHolder();
      holder.icon = new SquareView(_context);

      if (Config.IS_STORE_APP)
      {
        holder.icon.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
      }

      // Height 0 with weight 1 lets the icon take whatever vertical space the title leaves. The
      // store app adds 64dp side margins; otherwise an 8dp bottom margin separates icon and title.
      LinearLayout.LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
      if (Config.IS_STORE_APP)
      {
        iconParams.setMargins(Device.toPixels(64), 0, Device.toPixels(64), 0);
      }
      else
      {
        iconParams.setMargins(0, 0, 0, Device.toPixels(8));
      }
      holder.icon.setLayoutParams(iconParams);
      holder.iconParams = iconParams;

      holder.title = new TextView(_context);
      holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      holder.title.setLayoutParams(titleParams);
      holder.title.setTextColor(Config.BRAND_TEXT_COLOR);
      holder.title.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
      holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 24 : 16);

      linearLayout.addView(holder.icon);
      linearLayout.addView(holder.title);
      wrapper.addView(linearLayout);

      AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      wrapper.setLayoutParams(params);
      // Read back on recycling, so this tag must stay the holder.
      wrapper.setTag(holder);
      convertView = wrapper;
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    ((FrameLayout) convertView).setBackgroundDrawable(new Border(convertView, position));

    // Resets a recycled icon so the previous swatch's image doesn't show while this one downloads.
    holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.products_placeholder));
    // downloadImage's callback compares this tag with the swatch id, to ignore results that arrive
    // after the cell was rebound.
    holder.icon.setTag(swatch.id);

    // A swatch with no name is the skip option: the title is blank and the icon is a fixed 150dp
    // skip graphic. A named swatch gets the cell's own icon params back, as a recycled skip cell
    // still has the fixed ones.
    if (swatch.name == null)
    {
      holder.title.setText("");
      holder.icon.setImageDrawable(App.CONTEXT.getResources().getDrawable(R.drawable.colour_option_skip));
      LayoutParams iconParams = new LayoutParams(Device.toPixels(150), Device.toPixels(150));
      iconParams.setMargins(0, 0, 0, Device.toPixels(8));
      holder.icon.setLayoutParams(iconParams);
    }
    else
    {
      holder.title.setText(swatch.name);
      holder.icon.setLayoutParams(holder.iconParams);
    }

    // Before its first layout the icon is 0 pixels wide or high, which would make a useless
    // download size, so the request waits for layout.
    if (holder.icon.getWidth() == 0 || holder.icon.getHeight() == 0)
    {
      holder.icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          // Removed before downloading so later layout passes don't start more downloads.
          CompatUtils.removeOnGlobalLayoutListenerCompat(holder.icon.getViewTreeObserver(), this);

          downloadImage(holder.icon, swatch);
        }
      });
    }
    else
    {
      downloadImage(holder.icon, swatch);
    }

    return convertView;
  }

  private void downloadImage(final ImageView imageView, final Swatch swatch)
  {
    // Asks for the bitmap at the icon's current pixel size, which is why it must only run after
    // layout.
    swatch.downloadImageAtSize(new Size(imageView.getWidth(), imageView.getHeight()), new BitmapResultHandler()
    {
      @Override
      public void onResult(Request request, Response response, Bitmap bitmap, net.velbeza.android.utilities.http.Error error)
      {
        // The bitmap is shown only if the download succeeded and the icon is still tagged with
        // this swatch's id.
        if (bitmap != null && error == null && (Integer) imageView.getTag() == swatch.id)
        {
          // Fades the new image in over 200 ms.
          AlphaAnimation alpha = new AlphaAnimation(0, 1);
          alpha.setDuration(200);
          imageView.setAnimation(alpha);
          imageView.setImageBitmap(bitmap);
        }
      }
    });
  }

  /**
   * Replaces the contents instead of appending; a null list leaves the adapter empty. Either way
   * the grid is refreshed.
   */
  public void buildData(List<Swatch> data)
  {
    _data.clear();

    if (data != null)
    {
      App.log("Data not null. Size: " + data.size());
      _data.addAll(data);
    }
    else
    {
      App.log("Data null");
    }

    notifyDataSetChanged();
  }

  public void clear()
  {
    _data.clear();
    notifyDataSetChanged();
  }

  /**
   * Paints 1px translucent black separators: a bottom line on every cell, and side lines inset 8dp
   * from the top and bottom, chosen by position.
   */
  private class Border extends Drawable
  {
    private View _view;
    private int _position;

    public Border(View view, int position)
    {
      _view = view;
      _position = position;
    }

    @Override
    public void draw(Canvas canvas)
    {
      Paint paint = new Paint();
      paint.setColor(Color.parseColor("#25000000"));
      paint.setStyle(Style.FILL);

      if (Config.IS_STORE_APP)
      {
        // In the store app only positions 1, 4, 7 and so on get both side lines, i.e. the middle
        // of each group of three. Otherwise only even positions (0, 2, 4…) get a right line.
        if ((_position % 3) == 1)
        {
          // draw right and left borders
          canvas.drawRect(_view.getWidth() - Device.toPixels(1), Device.toPixels(8), _view.getWidth(), _view.getHeight() - Device.toPixels(8), paint);
          canvas.drawRect(0, Device.toPixels(8), Device.toPixels(1), _view.getHeight() - Device.toPixels(8), paint);
        }
      }
      else
      {
        if ((_position % 2) == 0)
        {
          // draw right border
          canvas.drawRect(_view.getWidth() - Device.toPixels(1), Device.toPixels(8), _view.getWidth(), _view.getHeight() - Device.toPixels(8), paint);
        }
      }

      // draw bottom border
      canvas.drawRect(0, _view.getHeight() - Device.toPixels(1), _view.getWidth(), _view.getHeight(), paint);
    }

    @Override
    public int getOpacity()
    {
      return 0;
    }

    @Override
    public void setAlpha(int alpha)
    {
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
    }
  }

  @Override
  public boolean hasStableIds()
  {
    return true;
  }

}
