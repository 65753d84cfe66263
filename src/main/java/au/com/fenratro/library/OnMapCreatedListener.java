/*
 * Callback interface signalling that a map has been created.
 */
package au.com.fenratro.library;

public interface OnMapCreatedListener {
	public void onMapCreated();
}
