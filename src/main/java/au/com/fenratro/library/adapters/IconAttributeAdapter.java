/*
 * Shows a grid of icon attributes given as integer ids. Each cell is a bare ImageView, 50x70dp or
 * 75x105dp in the store app. getView looks each id up in the shared app data, then requests the
 * attribute's image at the cell size with aspect-fit scaling. The view's tag records the id, so an
 * image that arrives after the cell was recycled for another id is ignored.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.fenratro.library.http.HTTPClient;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.IconAttribute;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class IconAttributeAdapter extends BaseAdapter
{
  /**
   * Holds ids, not IconAttribute objects; each one is resolved through AppData on every bind.
   */
  private final List<Integer> _data = new ArrayList<Integer>();
  private Context _context;


  public IconAttributeAdapter(Context context)
  {
    _context = context;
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
    // The id is the position, so an id names a slot, not an attribute.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Integer iconAttributeId = (Integer) getItem(position);
    ImageView imageView = null;
    if (convertView == null)
    {
      // These dp sizes must match the download size below, so the fetched image fits the cell.
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(Device.toPixels(Config.IS_STORE_APP ? 75 : 50), Device.toPixels(Config.IS_STORE_APP ? 105 : 70));
      imageView  = new ImageView(_context);
      imageView.setLayoutParams(params);
      convertView = imageView;
    }
    else
    {
      imageView = (ImageView) convertView;
    }

    final ImageView finalView = imageView;
    // The tag lets the callback check that a recycled cell still shows this icon.
    finalView.setTag(iconAttributeId);
    // Looked up anew on every bind, so it reflects whatever AppData holds at that moment.
    IconAttribute iconAttribute = AppData.getInstance().iconAttributeWithID(iconAttributeId);
    // Asks for the image at the cell's pixel size with aspect-fit scaling; the result arrives in
    // the handler.
    HTTPClient.getInstance().getImageWithId(iconAttribute.imageID, new Size(Device.toPixels(Config.IS_STORE_APP ? 75 : 50), Device.toPixels(Config.IS_STORE_APP ? 105 : 70)), HTTPClient.ContentMode.ASPECT_FIT, new BitmapResultHandler(){

      @Override
      public void onResult(Request request, Response response, Bitmap bitmap, net.velbeza.android.utilities.http.Error error)
      {
        // Sets the image only if the download succeeded and the view's tag still equals this id.
        // equals compares the boxed values.
        if(bitmap !=null && error == null && iconAttributeId.equals(finalView.getTag()))
        {
          finalView.setImageBitmap(bitmap);
        }
      }
    }, true);

    return convertView;
  }

  /**
   * Replaces the contents; a null list leaves the adapter empty, and the grid is refreshed either
   * way.
   */
  public void buildData(List<Integer> data)
  {
    _data.clear();

    if (data != null)
    {
      _data.addAll(data);
    }

    notifyDataSetChanged();
  }

  public void clear()
  {
    _data.clear();
    notifyDataSetChanged();
  }


  @Override
  public boolean hasStableIds()
  {
    return true;
  }
}
