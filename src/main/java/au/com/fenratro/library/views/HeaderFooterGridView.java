/*
 * addFooterView wraps each footer in a row frame that measures to the grid's full inner width.
 * setAdapter wraps the given adapter in FooterAdapter, which pads the item count to whole rows and
 * then gives each footer one full row of positions. Positions inside the wrapped adapter's count
 * are passed through to it unchanged. _numColumns must follow setNumColumns so that the padding
 * arithmetic matches the columns the grid actually lays out.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that shows footer views below its items, each across the whole width. A footer is no
 * item: it takes the positions after the last row of items and cannot be clicked, so item
 * positions stay those of the adapter.
 */
public class HeaderFooterGridView extends GridView {
    private final ArrayList<View> _footers = new ArrayList<>();
    /**
     * Kept at least 1, so the row arithmetic never divides by zero; a zero or negative value, such
     * as GridView's auto-fit constant, counts here as one column.
     */
    private int _numColumns = 1;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    /**
     * Must be called before setAdapter.
     */
    public void addFooterView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A cell is measured at one column's width; widening the row to the grid's inner
                // width lets the footer reach across the whole row.
                int width = HeaderFooterGridView.this.getWidth() - HeaderFooterGridView.this.getPaddingLeft() - HeaderFooterGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        // Only the wrapping rows are stored, and these are what getView returns.
        _footers.add(row);
    }

    @Override
    public void setNumColumns(int numColumns) {
        _numColumns = Math.max(1, numColumns);
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter, or any adapter when there are no footers, is passed on unwrapped.
        super.setAdapter(_footers.isEmpty() || adapter == null ? adapter : new FooterAdapter(adapter));
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter _adapter;

        FooterAdapter(ListAdapter adapter) {
            _adapter = adapter;
            // Passes the wrapped adapter's changes on, so the grid reads the padded count again.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** Positions taken by the items, rounded up to whole rows. */
        private int itemPositions() {
            // With 7 items and 3 columns this is (7 + 2) / 3 × 3 = 9, so positions 7 and 8 are
            // blank cells.
            return (_adapter.getCount() + _numColumns - 1) / _numColumns * _numColumns;
        }

        @Override
        public int getCount() {
            // Each footer takes a full row; with 9 item positions, 2 footers and 3 columns the
            // count is 9 + 6 = 15.
            return itemPositions() + _footers.size() * _numColumns;
        }

        @Override
        public Object getItem(int position) {
            // Padding and footer positions have no item: null here, and -1 as their id.
            return position < _adapter.getCount() ? _adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < _adapter.getCount() ? _adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return _adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return _adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE keeps blanks and footers out of view recycling, so they are never handed to
            // the wrapped adapter as convertView.
            return position < _adapter.getCount() ? _adapter.getItemViewType(position) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False, because padding and footer positions are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < _adapter.getCount() && _adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < _adapter.getCount()) {
                return _adapter.getView(position, convertView, parent);
            }
            // Padding positions give a negative value and get a blank view; with the numbers
            // above, 8 is blank, 9 is footer 0, 10 and 11 are blank, and 12 is footer 1.
            int footerPosition = position - itemPositions();
            // The footer sits in the first column of its row; the other cells of the row are empty.
            return footerPosition >= 0 && footerPosition % _numColumns == 0 ? _footers.get(footerPosition / _numColumns) : new View(getContext());
        }
    }
}
