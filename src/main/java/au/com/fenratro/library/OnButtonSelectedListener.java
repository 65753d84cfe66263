/*
 * Callback reporting which button was selected and its position.
 */
package au.com.fenratro.library;

import android.widget.Button;

public interface OnButtonSelectedListener {
    void buttonSelected(Button button, int position);
}
