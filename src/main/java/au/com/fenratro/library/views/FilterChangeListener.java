/*
 * Single-method callback that receives a ProductFilter through filterChanged.
 */
package au.com.fenratro.library.views;

import au.com.fenratro.library.models.ProductFilter;

public interface FilterChangeListener {
    public void filterChanged(ProductFilter filter);
}
