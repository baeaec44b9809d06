/*
 * Base for the app's fixed-layout dialogs: a subclass supplies a layout id, and the fragment
 * inflates it with no title bar. After the view exists, it sizes the dialog window to 80% of the
 * screen width, with either wrap-content height or a height derived from that width. Callers may
 * set a fragment manager, a dismiss listener and an install listener before showing. Showing first
 * removes any earlier add of the same instance, and dismissing is skipped once the host activity
 * is finishing or destroyed. Two empty hooks let subclasses change the window and its layout
 * params just before the params are applied.
 */
package com.melvalia.emoji.themes.forsolo;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvalia.emoji.themes.gorgeousa.a.R;

public abstract class BaseThemeDialogFragment extends AppCompatDialogFragment {

  /**
   * Default tag under which showDialog adds the fragment, through getLogTag.
   */
  private static final String TAG = BaseThemeDialogFragment.class.getSimpleName();

  public interface DismissListener {
    void onDismissed(DialogInterface which);
  }

  private DismissListener dismissListener;
  /**
   * Both flags are read only when the view is created, so a subclass must set them before then.
   */
  protected boolean cancelable = true;
  protected boolean cancelOnTouchOutside = true;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
  }

  /**
   * Used only when useHeightRatio is true; the height is this fraction of the computed width.
   */
  protected float heightRatio = 1.0f;
  protected boolean useHeightRatio = false;

  public abstract int getLayoutId();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The dialog already exists at this point, so touch-outside behaviour is fixed here from the
    // field.
    getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);

    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return View.inflate(getActivity().getApplicationContext(), getLayoutId(), null);
  }

  @Override public void dismiss() {

    // Dismiss only while the host activity is still alive
    try {
      FragmentActivity activity = getActivity();
      if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
        super.dismiss();
      }
    } catch (IllegalStateException ise) {
    }
  }

  @Override public void onDismiss(DialogInterface which) {
    super.onDismiss(which);
    if (dismissListener != null) {
      dismissListener.onDismissed(which);
    }
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  protected InstallDialogListener dialogListener;

  public void setDialogListener(InstallDialogListener pDialogListener) {
    dialogListener = pDialogListener;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Sizing runs here because the dialog window exists by now.
    applyWindowLayout();

    setCancelable(cancelable);
  }

  protected void applyWindowLayout() {
    if (getDialog() == null) {
      return;
    }
    FragmentActivity activityInstance = getActivity();
    if (activityInstance == null) {
      return;
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();
    activityInstance.getWindowManager()
        .getDefaultDisplay()
        .getMetrics(displayMetrics);

    Window window = getDialog().getWindow();
    if (window != null) {
      window.getDecorView()
          .setPadding(0, 0, 0, 0);

      WindowManager.LayoutParams params = window.getAttributes();
      // Example: a screen 1080 px wide gives width 864; with heightRatio 1.25 the height becomes
      // 1080.
      params.width = (int) (displayMetrics.widthPixels * 0.80);
      if (useHeightRatio) {
        params.height = (int) (params.width * heightRatio);
      } else {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      }
      // The hooks run after the defaults, so a subclass can override width or height before
      // setAttributes applies them.
      configureWindow(window);
      configureLayoutParams(params);
      window.setAttributes(params);

      // An empty ColorDrawable is transparent, so it replaces the default dialog frame and only
      // the inflated layout shows.
      window.setBackgroundDrawable(new ColorDrawable());
    }
  }

  protected void configureWindow(Window window) {

  }

  protected void configureLayoutParams(WindowManager.LayoutParams params) {

  }

  public String getLogTag() {
    return TAG;
  }

  @Override public void show(FragmentManager manager, String tag) {

    // Remove an already added instance before showing again
    try {
      // Removing first lets the same instance be shown again without an "already added" error.
      manager.beginTransaction()
          .remove(this)
          .commit();
      super.show(manager, tag);
    } catch (Exception ise) {
      Log.i("TAG", "========java.lang.IllegalStateException: Fragment already added:=========>>>1:");
    }
  }

  protected FragmentManager fragmentManager;

  public void setFragmentManager(FragmentManager inFragmentManager) {
    this.fragmentManager = inFragmentManager;
  }

  public void showDialog(FragmentManager fragmentManager) {
    show(fragmentManager, getLogTag());
  }

  public void showDialog() {
    // Relies on setFragmentManager having been called first.
    showDialog(fragmentManager);
  }
}
