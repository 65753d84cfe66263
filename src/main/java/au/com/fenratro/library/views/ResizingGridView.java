package au.com.fenratro.library.views;

import android.content.Context;
import android.view.View;

/**
 * Grid that raises every child in a row to the height of the tallest child in that row.
 */
public class ResizingGridView extends HeaderFooterGridView {

    private int _previousFirstVisible;

    public ResizingGridView(Context context) {
        super(context);
        setRecyclerListener(null);
    }

    /**
     * A view put on the scrap heap loses the minimum height of its row, so the row it goes to next
     * is measured from its own height; the given listener is told after that.
     */
    @Override
    public void setRecyclerListener(final RecyclerListener listener) {
        super.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view.getMinimumHeight() != 0) {
                    view.setMinimumHeight(0);
                }
                if (listener != null) {
                    listener.onMovedToScrapHeap(view);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setHeights();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Heights are recomputed only when the first visible position changes, that is, when
        // different rows come on screen, not on every scrolled pixel.
        int firstVisible = getFirstVisiblePosition();
        if (_previousFirstVisible != firstVisible) {
            _previousFirstVisible = firstVisible;
            setHeights();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void setHeights() {

        if (getAdapter() != null) {
            int numColumns = getNumColumns();
            // Steps through children a row at a time, which assumes child 0 starts a row.
            for (int i = 0; i < getChildCount(); i += numColumns) {
                int tallestHeight = 0;
                // find tallest view
                for (int j = i; j < (i + numColumns); j++) {
                    View thisView = getChildAt(j);

                    if (thisView != null && thisView.getHeight() > tallestHeight) {
                        tallestHeight = thisView.getHeight();
                    }
                }
                if (tallestHeight > 0) {
                    // set shorter views' heights to tallestHeight
                    for (int k = i; k < (i + numColumns); k++) {
                        View thisView = getChildAt(k);
                        if (thisView != null && thisView.getHeight() != tallestHeight) {
                            // setMinimumHeight only raises the floor, so it takes effect on the
                            // next measure and never shrinks a view; the scrap heap resets it.
                            thisView.setMinimumHeight(tallestHeight);
                        }
                    }
                }

            }
        }
    }
}
