/*
 * Restyles the labels built by VisualiserDraggableView once its constructor has run, giving both
 * the Franklin Gothic Book typeface from the shared cache.
 */
package au.com.fenratro.library.views;

import android.content.Context;

public class BrandedVisualiserDraggableView extends VisualiserDraggableView {

    public BrandedVisualiserDraggableView(Context context) {
        super(context);

        //---- Style ----//
        detailLabel.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
        // setTextSize without a unit is in scaled pixels, so this is 20sp and the title below
        // 13sp.
        detailLabel.setTextSize(20);
        titleLabel.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
        titleLabel.setTextSize(13);
    }
}
