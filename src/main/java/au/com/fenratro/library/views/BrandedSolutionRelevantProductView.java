/*
 * SolutionRelevantProductView subclass adding nothing; its constructor passes the context and
 * product straight up.
 */
package au.com.fenratro.library.views;

import android.content.Context;

import au.com.fenratro.library.models.Product;

public class BrandedSolutionRelevantProductView extends SolutionRelevantProductView {

    public BrandedSolutionRelevantProductView(Context context, Product product) {
        super(context, product);
    }
}
