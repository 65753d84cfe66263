/*
 * Base for fragments that, while FragmentUtils.sDisableFragmentAnimations is true, answer every
 * transition request with an empty anonymous Animation of zero duration so changes show at once;
 * otherwise the superclass animation is returned.
 */
package au.com.fenratro.library.fragments;

import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.utils.FragmentUtils;

public abstract class BaseFragment extends Fragment {

  @Override
  public android.view.animation.Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    if (FragmentUtils.sDisableFragmentAnimations) {
      // Apply a zero duration animation while fragment animations are disabled
      Animation nullAnim = new Animation() {};
      nullAnim.setDuration(0);
      return nullAnim;
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }
  
}
