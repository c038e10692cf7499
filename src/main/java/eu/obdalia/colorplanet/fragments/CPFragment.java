package eu.obdalia.colorplanet.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import eu.obdalia.colorplanet.CPActivity;

// Base class for all fragments.
// It is used to centralize common methods for fragments.
public abstract class CPFragment extends Fragment {

  public boolean showTotalWorkerSummary()
  {
    return false;
  }

  public boolean showCrystalSummary()
  {
    return true;
  }

  public boolean showIdleWorkerSummary()
  {
    return false;
  }

  /**
   * Called by main activity when back is pressed.
   *
   * @return true if the back press should have no effect.
   */
  public boolean onBackPressed() {
    return false;
  }

  /**
   * Called by main activity before the fragment closes.
   * Allow fragments to do something before the activity is finished.
   */
  public void preCloseEvent()
  {
  }

  /**
   * Select my menu.
   */
  protected void selectMe(int id) {
    final Activity activity = getActivity();
    ((CPActivity) activity).setActiveFragmentButton(id);
  }
}
