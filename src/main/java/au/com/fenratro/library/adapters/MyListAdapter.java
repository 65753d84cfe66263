/*
 * Shows the saved list lines in a RecyclerView, with an "Add New Product" header at adapter
 * position 0 and one row per MyListLine after it, so adapter position p maps to _data index p - 1.
 * The two holder classes build their views in code inside FrameLayouts. onBindViewHolder fills a
 * row from its line and the Product looked up in AppData, loads the image asynchronously, and
 * writes quantity edits straight back through MyList. Selection is a list of adapter positions
 * toggled by setItemSelected and shown through each row's activated state. Clicks, long clicks and
 * the header button are forwarded to listeners held through weak references.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.fenratro.R;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.BrandedBorderedButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class MyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TYPE_HEADER only for position 0; onCreateViewHolder builds a
     * HeaderViewHolder for it and an ItemViewHolder for any other value.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Public, so callers can read it, but the methods in this adapter that change it (buildData,
     * clear, removeSelectedItems) also call notifyDataSetChanged.
     */
    public final List<MyListLine> _data = new ArrayList<>();
    /**
     * Holds adapter positions (header-offset, so the first line is 1), not data indexes. These
     * become stale whenever _data changes, which is why removeSelectedItems and clear() empty them.
     */
    public ArrayList<Integer> _selectedPositions = new ArrayList<>();
    private Context _context;
    private TypefaceCache _typeFaceCache;
    /**
     * Listeners are held weakly so the adapter does not by itself keep them reachable; each one is
     * read with get() only at click time.
     */
    private WeakReference<OnListItemClickListener> _onItemClickListenerWeakReference;
    private WeakReference<OnAddNewProductClickListener> _onAddNewProductClickListenerWeakReference;
    private WeakReference<OnListItemLongClickListener> _onListItemLongClickListenerWeakReference;

    public MyListAdapter(Context context, WeakReference<OnListItemClickListener> onItemClickListenerReference,
                         WeakReference<OnAddNewProductClickListener> onAddNewProductClickListenerReference,
                         WeakReference<OnListItemLongClickListener> onListItemLongClickListenerReference) {
        _context = context;
        _typeFaceCache = TypefaceCache.getInstance();
        _onItemClickListenerWeakReference = onItemClickListenerReference;
        _onAddNewProductClickListenerWeakReference = onAddNewProductClickListenerReference;
        _onListItemLongClickListenerWeakReference = onListItemLongClickListenerReference;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every holder starts as an empty FrameLayout, and the holder constructors add the
        // children and set the layout params.
        View view = new FrameLayout(_context);
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(_context, view);
        } else {
            viewHolder = new ItemViewHolder(_context, view, _typeFaceCache);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // getItem subtracts one for the header, so position 1 binds _data.get(0).
            final MyListLine line = getItem(position);
            // The title, quantity label and image all come from the Product found by the line's
            // productID, not from the line itself.
            Product product = AppData.getInstance().productWithId(line.productID);
            // Set on every bind in both directions, because a recycled row keeps the activated
            // state of the line it showed before.
            if (_selectedPositions.contains(position)) {
                holder.itemView.setActivated(true);
            } else {
                holder.itemView.setActivated(false);
            }
            ((ItemViewHolder) holder).title.setText(product.name);
            ((ItemViewHolder) holder).colour.setText(line.tintName);
            ((ItemViewHolder) holder).quantityLabel.setText(product.isCalculable ? "Litres required" : "Quantity");
            // Detach the watcher of the previously bound line so setText doesn't overwrite its quantity
            if (((ItemViewHolder) holder).quantityWatcher != null) {
                ((ItemViewHolder) holder).quantityField.removeTextChangedListener(((ItemViewHolder) holder).quantityWatcher);
            }
            ((ItemViewHolder) holder).quantityField.setText(String.valueOf(line.quantity));
            ((ItemViewHolder) holder).icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.products_placeholder));
            ((ItemViewHolder) holder).icon.setTag(product.id);

            final Product finalProduct = product;
            // Asks for an image sized to the icon's layout params, which ItemViewHolder sets to
            // 100 by 120 dp converted to pixels.
            product.downloadImageAtSize(new Size(((ItemViewHolder)holder).icon.getLayoutParams().width,((ItemViewHolder)holder).icon.getLayoutParams().height),
            new BitmapResultHandler() {
                @Override
                public void onResult(Request request, Response response, Bitmap bitmap,
                                     net.velbeza.android.utilities.http.Error error) {
                    if (bitmap != null && error == null) {
                        // Drops results for a product the holder no longer shows: if the holder
                        // was bound to product 5 and then rebound to 9, the late bitmap for 5
                        // finds tag 9 and is ignored.
                        if ((int)((ItemViewHolder)holder).icon.getTag() == finalProduct.id) {
                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(200);
                            ((ItemViewHolder) holder).icon.setAnimation(animation);
                            ((ItemViewHolder) holder).icon.setImageBitmap(bitmap);
                        }
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter position captured at this bind, which includes the header
                    // offset.
                    _onItemClickListenerWeakReference.get().onListItemClick(MyListAdapter.this, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Marks the row activated at once, before the listener runs; returning true
                    // consumes the long press so no plain click follows it.
                    v.setActivated(true);
                    _onListItemLongClickListenerWeakReference.get().onListItemLongClick(MyListAdapter.this, position);
                    return true;
                }
            });

            ((ItemViewHolder)holder).quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field is ignored, so clearing it to retype leaves the stored
                    // quantity unchanged until a digit is entered.
                    if (editable.length() == 0)
                        return;
                    try {
                        int qty = Integer.valueOf(editable.toString());
                        // Only writes when the number differs: retyping "2" as "25" first sees ""
                        // (ignored), then "2" (equal, no write), then "25" (written).
                        if (line.quantity != qty) {
                            line.quantity = qty;
                            MyList.getInstance().addOrUpdateLine(line);
                        }
                    } catch (NumberFormatException e) {
                        // Reached when the text does not parse as an int, e.g. "99999999999"
                        // exceeds int range; the line is stored with quantity 1 while the field
                        // keeps the typed text.
                        line.quantity = 1;
                        MyList.getInstance().addOrUpdateLine(line);
                    }
                }
            };
            ((ItemViewHolder)holder).quantityField.addTextChangedListener(((ItemViewHolder)holder).quantityWatcher);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).addNewProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header button carries no position; the listener only learns that adding
                    // was requested.
                    _onAddNewProductClickListenerWeakReference.get().onAddNewProductClick();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header alone (count 1).
        return _data.size() + 1;
    }

    public MyListLine getItem(int position) {
        // Expects an item position of 1 or more; position 0 would ask for index -1.
        return _data.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    public void removeSelectedItems() {
        ArrayList<MyListLine> lines = new ArrayList<MyListLine>();
        for (Integer position : _selectedPositions) {
            MyListLine item = getItem(position);
            lines.add(item);
        }

        _data.removeAll(lines);
        // Applies the same removal to the shared MyList so it matches what the adapter shows.
        MyList.getInstance().removeLines(lines);
        // Positions refer to the layout before removal, so keeping them would select the wrong
        // rows.
        _selectedPositions.clear();
        notifyDataSetChanged();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public BrandedBorderedButton addNewProductButton;

        public HeaderViewHolder(Context context, View itemView) {
            super(itemView);

            // Fixed 64 dp height, with 16 dp vertical padding inside the frame around the button.
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, Device.toPixels(64)));
            itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.woodbg_tall));
            itemView.setPadding(Device.toPixels(64), Device.toPixels(16), Device.toPixels(64), Device.toPixels(16));

            addNewProductButton = new BrandedBorderedButton(context, Config.BUTTON_CORNER_RADIUS);
            addNewProductButton.setText("Add New Product");
            ((FrameLayout)itemView).addView(addNewProductButton);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title, colour, quantityLabel;
        public EditText quantityField;
        public ImageView icon, arrow;
        /**
         * Keeps the watcher attached by the last bind, so the next bind can detach it before
         * reusing the field for another line.
         */
        public TextWatcher quantityWatcher;

        public ItemViewHolder(Context context, View itemView, TypefaceCache typefaceCache) {
            super(itemView);

            title = new TextView(context);
            colour = new TextView(context);
            quantityLabel = new TextView(context);
            quantityField = new EditText(context);
            icon = new ImageView(context);
            arrow = new ImageView(context);

            FrameLayout frameLayout = (FrameLayout)itemView;
            // A FrameLayout foreground is drawn over its children, so the selector's states appear
            // on top of the whole row content.
            frameLayout.setForeground(DrawableUtils.getDrawableSelector(context,
                                                                                        Color.WHITE, R.drawable.list_pressed_holo_light));
            itemView.setClickable(true);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));

            LinearLayout linearLayout1 = new LinearLayout(context);
            // Horizontal by default: the icon on the left and the text column (linearLayout2)
            // filling the rest.
            linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));

            icon = new ImageView(context);
            // This pixel size is also what onBindViewHolder requests the product image at.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.toPixels(100), Device.toPixels(120));
            icon.setLayoutParams(lp);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linearLayout1.addView(icon);

            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 makes the text column take whatever width remains after the
            // icon and the 16 dp margin.
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            lllp.setMargins(Device.toPixels(16), 0, 0, 0);
            linearLayout2.setLayoutParams(lllp);

            LinearLayout linearLayout3 = new LinearLayout(context);

            LinearLayout linearLayout4 = new LinearLayout(context);
            linearLayout4.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            // Weight 1 lets the title and colour column take the free width, which pushes the
            // arrow added later to the right end.
            linearLayout3.addView(linearLayout4, llp);

            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            title.setTypeface(typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
            title.setTextColor(Config.BRAND_TEXT_COLOR);
            title.setMaxLines(2);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(0, 0, 0, Device.toPixels(8));
            title.setLayoutParams(lp1);
            linearLayout4.addView(title);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            colour = new TextView(context);
            colour.setTextColor(Config.BRAND_TEXT_COLOR);
            colour.setTypeface(typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
            colour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            linearLayout4.addView(colour, layoutParams1);

            arrow = new ImageView(context);
            arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_sharp));
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            lp3.setMargins(0, 0, Device.toPixels(8), 0);
            lp3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            arrow.setLayoutParams(lp3);
            linearLayout3.addView(arrow);

            LinearLayout linearLayout5 = new LinearLayout(context);

            quantityLabel = new TextView(context);
            quantityLabel.setGravity(Gravity.CENTER_VERTICAL);
            quantityLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            quantityLabel.setTypeface(typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
            // Allows up to five lines and ends overflow with an ellipsis.
            quantityLabel.setMaxLines(5);
            quantityLabel.setEllipsize(TextUtils.TruncateAt.END);
            quantityLabel.setPadding(Device.toPixels(2), Device.toPixels(2), Device.toPixels(2), Device.toPixels(2));
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            quantityLabel.setLayoutParams(lp4);

            quantityField = new EditText(context);
            quantityField.setClickable(true);
            quantityField.setFocusable(true);
            quantityField.setFocusableInTouchMode(true);
            quantityField.setPadding(Device.toPixels(16), quantityField.getPaddingTop(),
                    Device.toPixels(16), quantityField.getPaddingBottom());
            quantityField.setGravity(Gravity.CENTER_VERTICAL);
            quantityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            quantityField.setTypeface(typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp5.gravity = Gravity.CENTER_HORIZONTAL;
            quantityField.setLayoutParams(lp5);
            // Numeric input class, so the keyboard offers digits, matching the integer parse in
            // the bound watcher.
            quantityField.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantityField.clearFocus();

            Space space = new Space(context);
            LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // The weighted Space absorbs spare width, pushing the quantity field to the right edge
            // after the label.
            space.setLayoutParams(lp6);

            linearLayout5.addView(quantityLabel);
            linearLayout5.addView(space);
            linearLayout5.addView(quantityField);

            // Both rows get height 0 and share the column's height by weight 10 to 6; a 160 px
            // column gives 100 px to the title row and 60 px to the quantity row.
            linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10.0f));
            linearLayout2.addView(linearLayout5, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6.0f));

            linearLayout1.addView(linearLayout2);
            linearLayout.addView(linearLayout1);
            frameLayout.addView(linearLayout);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    public void buildData(List<MyListLine> data) {
        // Replaces the whole contents; null leaves the list empty, so only the header shows.
        // Selected positions are not touched here.
        _data.clear();

        if (data != null)
            _data.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        // Selections are cleared along with the data since their positions no longer refer to any
        // row.
        _selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles one adapter position and redraws so onBindViewHolder updates the activated states.
     */
    public void setItemSelected(int position) {
        if (_selectedPositions.contains(position)) {
            // Boxing matters here: List.remove(int) would remove by index, so with [1, 3]
            // selected, remove(3) would look for index 3 instead of the value 3.
            _selectedPositions.remove(Integer.valueOf(position));
        } else {
            _selectedPositions.add(position);
        }
        notifyDataSetChanged();
    }

    public boolean isPositionHeader (int position) {
        // Only position 0 is the header; every other position is an item.
        return position == 0;
    }

    public interface OnListItemClickListener {
        /**
         * The position is an adapter position including the header offset; resolve it with
         * getItem.
         */
        void onListItemClick(MyListAdapter adapter, int position);
    }

    public interface OnListItemLongClickListener {
        void onListItemLongClick(MyListAdapter adapter, int position);
    }

    public interface OnAddNewProductClickListener {
        void onAddNewProductClick();
    }
}
