/*
 * Gives every row built by the parent project-colour adapter a bordered background selector with
 * 6dp corners.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import au.com.fenratro.library.utils.DrawableUtils;

public class BrandedProjectColorTypeAdapter extends ProjectColorTypeAdapter {

	public BrandedProjectColorTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		int radiusDp = 6;
		// Set on every call, so recycled rows get it too.
		view.setBackgroundDrawable(DrawableUtils.getBorderedBackgroundSelector(radiusDp));
		return view;
	}

}
