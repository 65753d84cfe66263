/*
 * SegmentedControl subclass that only forwards its context and item labels.
 */
package au.com.fenratro.library.views;

import android.content.Context;

public class BrandedSegmentedControl extends SegmentedControl {

	public BrandedSegmentedControl(Context context, String[] items) {
		super(context, items);
	}
}
