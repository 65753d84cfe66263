/*
 * Builds a filter panel with up to two rows of segmented buttons, one for colour category and one
 * for interior/exterior, laid over a background image sized to fit the rows shown. The constructor
 * creates only the rows it is asked for and gives each button a listener that knows its row and
 * position. setNewFilter keeps a ProductFilter and highlights the button in each shown row that
 * matches it. A click writes the chosen value into that same filter object, calls setNewFilter
 * again to move the highlight, then passes the filter to the FilterChangeListener. setNewFilter
 * must therefore run before any button can be clicked.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.fenratro.R;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.ProjectType;

import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class ProductFilterView extends FrameLayout {
    /**
     * A button list stays null when its row was not requested, so every later use of it is guarded
     * by the matching _show flag.
     */
    private ArrayList<BrandedBorderedButton> _intExtTypeFilterButtons;
    private ArrayList<BrandedBorderedButton> _colourFilterButtons;
    private ProductFilter _productFilter;
    private FilterChangeListener _filterChangeListener;
    private boolean _showIntExtFilter;
    private boolean _showColourFilter;

    public ProductFilterView(Context context, ProjectType projectType, FilterChangeListener filterChangeListener, boolean showIntExtFilter, boolean showColourFilter) {
        super(context);
        _showIntExtFilter = showIntExtFilter;
        _showColourFilter = showColourFilter;

        LinearLayout layout = new LinearLayout(context);
        // Store-app builds inset the rows by 32 dp on the left and right only.
        if (Config.IS_STORE_APP) {
            layout.setPadding(Device.toPixels(32), Device.toPixels(0), Device.toPixels(32), Device.toPixels(0));
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // background
        ImageView bgImageView = new ImageView(context);
        // The background art meant for two rows is used only when both rows are shown; one row or
        // none gets the other image.
        if (showIntExtFilter && showColourFilter) {
            bgImageView.setImageDrawable(Config.PRODUCT_FILTER_HAS_BRAND_FILTER_BG_IMAGE);
        } else {
            bgImageView.setImageDrawable(Config.PRODUCT_FILTER_NO_BRAND_FILTER_BG_IMAGE);
        }
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The height depends on the rows shown, in dp before conversion: both rows give 168 in the
        // store app or 112 otherwise, and one row gives 96 or 64. With no rows it stays 0, so the
        // background takes no height.
        int bgHeight = 0;
        if (showIntExtFilter) {
            if (showColourFilter) {
                bgHeight = (Config.IS_STORE_APP) ? 168 : 112;
            } else {
                bgHeight = (Config.IS_STORE_APP) ? 96 : 64;
            }
            bgHeight = Device.toPixels(bgHeight);
        } else if (showColourFilter) {
            bgHeight = (Config.IS_STORE_APP) ? 96 : 64;
            bgHeight = Device.toPixels(bgHeight);
        }
        bgImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bgHeight));
        // The background is added to the frame before the row layout, so it is drawn behind the
        // buttons.
        this.addView(bgImageView);

        _filterChangeListener = filterChangeListener;

        // The colour row goes into the vertical layout first, so it sits above the
        // interior/exterior row when both are shown.
        if (showColourFilter) {
            String[] buttonTitles = new String[] {getResources().getString(R.string.colour_all), getResources().getString(R.string.colour_clears), getResources().getString(R.string.colour_stains), getResources().getString(R.string.colour_oils), getResources().getString(R.string.colour_paints)};
            // Create segmented control
            BrandedSegmentedControl segmentedControl = new BrandedSegmentedControl(context, buttonTitles);
            _colourFilterButtons = segmentedControl.buttons;
            for (int i = 0; i < _colourFilterButtons.size(); i++) {
                BrandedBorderedButton button = _colourFilterButtons.get(i);
                // Each listener keeps its row type and the button's index, and onClick turns that
                // index into the new filter value.
                button.setOnClickListener(new CustomOnClickListener(FilterType.COLOUR, i));
            }
            layout.addView(segmentedControl);
        }

        if (showIntExtFilter) {
            String[] buttonTitles = new String[] {getResources().getString(R.string.int_ext_type_all), getResources().getString(R.string.int_ext_type_interior), getResources().getString(R.string.int_ext_type_exterior)};
            // Create segmented control
            BrandedSegmentedControl segmentedControl = new BrandedSegmentedControl(context, buttonTitles);
            _intExtTypeFilterButtons = segmentedControl.buttons;
            for (int i = 0; i < _intExtTypeFilterButtons.size(); i++) {
                BrandedBorderedButton button = _intExtTypeFilterButtons.get(i);
                button.setOnClickListener(new CustomOnClickListener(FilterType.INT_EXT, i));
            }
            layout.addView(segmentedControl);
        }

        // Add to panel
        this.addView(layout);
    }

    /**
     * Stores the filter by reference, not as a copy, so later clicks change the caller's object.
     * For each shown row it clears every button and then selects the one that matches the filter.
     */
    public void setNewFilter(ProductFilter newProductFilter) {
        _productFilter = newProductFilter;

        if (_showIntExtFilter) {
            // Clear all selections
            for (BrandedBorderedButton button : _intExtTypeFilterButtons) {
                button.button.setSelected(false);
            }

            // Indexes 0, 1 and 2 follow the All, Interior and Exterior title order above, and
            // onClick maps clicks back using the same numbers.
            switch (_productFilter.intExtType) {
                case ALL:
                    _intExtTypeFilterButtons.get(0).button.setSelected(true);
                    break;
                case INTERIOR:
                    _intExtTypeFilterButtons.get(1).button.setSelected(true);
                    break;
                case EXTERIOR:
                    _intExtTypeFilterButtons.get(2).button.setSelected(true);
                    break;
            }
        }

        if (_showColourFilter) {
            // Clear all selections
            for (BrandedBorderedButton button : _colourFilterButtons) {
                button.button.setSelected(false);
            }

            // A null colour type selects the first button, All. Otherwise colorType.id is used
            // directly as the button index, so ids must follow the title order and stay below
            // five.
            if (_productFilter.colorType == null) {
                _colourFilterButtons.get(0).button.setSelected(true);
            } else {
                _colourFilterButtons.get(_productFilter.colorType.id).button.setSelected(true);
            }
        }
    }

    private enum FilterType {
        INT_EXT,
        COLOUR
    }

    private class CustomOnClickListener implements OnClickListener {
        private int _index;
        private FilterType _filterType;

        public CustomOnClickListener(FilterType filterType, int index) {
            _index = index;
            _filterType = filterType;
        }

        @Override
        public void onClick(View v) {
            switch (_filterType) {
            case COLOUR:
                // The tapped index goes to AppData.colorTypeWithID, and setNewFilter then selects
                // the button at the returned type's id.
                _productFilter.colorType = AppData.getInstance().colorTypeWithID(_index);
                setNewFilter(_productFilter);
                break;
            case INT_EXT:
                switch (_index) {
                case 0:
                    _productFilter.intExtType = AppData.IntExtType.ALL;
                    break;
                case 1:
                    _productFilter.intExtType = AppData.IntExtType.INTERIOR;
                    break;
                case 2:
                    _productFilter.intExtType = AppData.IntExtType.EXTERIOR;
                    break;
                }
                // Calling setNewFilter again moves the highlight to the tapped button before the
                // listener is told.
                setNewFilter(_productFilter);
                break;
            }
            // The listener is called on every click, even when the tapped button was already
            // selected, and it gets the same filter object that was just changed.
            _filterChangeListener.filterChanged(_productFilter);
        }

    }
}
