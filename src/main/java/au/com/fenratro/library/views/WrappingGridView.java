package au.com.fenratro.library.views;

import android.content.Context;
import android.widget.GridView;

/**
 * GridView that reports the full height of all its rows instead of scrolling within itself.
 */
public class WrappingGridView extends GridView {

    public WrappingGridView(Context context) {
        super(context);
    }
    
    /**
     * The incoming height spec is ignored. AT_MOST with the largest encodable size makes GridView
     * measure every row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Largest size a measure spec can hold, so the grid expands to show all rows
        int hSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, hSpec);
    }

}
