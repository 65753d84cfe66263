/*
 * Holds a set of product criteria and applies them to every product in the shared AppData list.
 * findProducts runs each test in order and stops testing a product once one fails. Later lookups,
 * such as the int/ext project type scan, therefore only run for products still included.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ProductFilter implements Serializable
{
    public ProjectType projectType;
    /**
     * ALL disables the brand test; any other value requires an exact brand match.
     */
    private AppData.BrandType brandType;
    public ColorType colorType;
    public AppData.IntExtType intExtType;

    /**
     * When false, the calculable and visualisable tests are skipped rather than requiring false.
     */
    private boolean isCalculableOnly;
    private boolean isVisualisableOnly;

    public ProductFilter(ProjectType projectType, AppData.BrandType brandType, ColorType colorType, AppData.IntExtType intExtType, boolean calculable, boolean visualisable)
    {
        this.projectType = projectType;
        this.brandType = brandType;
        this.colorType = colorType;
        this.intExtType = intExtType;
        this.isCalculableOnly = calculable;
        this.isVisualisableOnly = visualisable;
    }

    public ArrayList<Product> findProducts()
    {
        ArrayList<Product> filtered = new ArrayList<Product>();

        AppData data = AppData.getInstance();
        for (final Product product : data.products)
        {
            boolean include = true;

            if (this.brandType != AppData.BrandType.ALL)
                include = product.brand == this.brandType;

            // A product passes when it contains at least one project type that AppData lists for
            // this int/ext value; ALL skips the test.
            if (include && intExtType != AppData.IntExtType.ALL)
            {
                // Check if this product is related to an int/ext type that's in our list
                ArrayList<ProjectType> projectTypes = AppData.getInstance().projectTypesForIntExtType(intExtType);
                boolean foundType = false;

                for (ProjectType projectType : projectTypes)
                {
                    if (product.containsProjectType(projectType))
                    {
                        foundType = true;
                        break;
                    }
                }

                include = foundType;
            }

            // A null project type or colour type means no filter on that field.
            if (include && this.projectType != null)
                include = product.containsProjectType(projectType);

            if (include && this.colorType != null)
                include = product.containsColorType(colorType);

            if (include && isCalculableOnly)
                include = product.isCalculable;

            if (include && this.isVisualisableOnly)
                include = product.isVisualisable;

            if (include)
                filtered.add(product);
        }

        // The returned list keeps AppData's order and is empty when nothing matches.
        return filtered;
    }
}
