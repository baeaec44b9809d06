package com.melvalia.emoji.themes.forsolo;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v7.app.l;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvalia.emoji.themes.gorgeousa.a.R;

public abstract class BaseThemeDialogFragment extends l {

  private static final String TAG = BaseThemeDialogFragment.class.getSimpleName();

  public interface DismissListener {
    void onDismissed(DialogInterface which);
  }

  private DismissListener dismissListener;
  protected boolean fitWidth = true;
  protected boolean cancelOnTouchOutside = true;

  @Override public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);

    // 1: dialog style without title
    a(1, R.style.DialogStyle);
  }

  protected float heightRatio = 1.0f;
  protected boolean useHeightRatio = false;

  public abstract int getLayoutId();

  @Override public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    c().setCanceledOnTouchOutside(cancelOnTouchOutside);

    c().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return View.inflate(m().getApplicationContext(), getLayoutId(), null);
  }

  @Override public void b() {

    // Dismiss only while the host activity is still alive
    try {
      j activity = m();
      if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
        super.b();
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

  @Override public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);

    applyWindowLayout();

    b(fitWidth);
  }

  protected void applyWindowLayout() {
    if (c() == null) {
      return;
    }
    j activityInstance = m();
    if (activityInstance == null) {
      return;
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();
    activityInstance.getWindowManager()
        .getDefaultDisplay()
        .getMetrics(displayMetrics);

    Window window = c().getWindow();
    if (window != null) {
      window.getDecorView()
          .setPadding(0, 0, 0, 0);

      WindowManager.LayoutParams params = window.getAttributes();
      params.width = (int) (displayMetrics.widthPixels * 0.80);
      if (useHeightRatio) {
        params.height = (int) (params.width * heightRatio);
      } else {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      }
      configureWindow(window);
      configureLayoutParams(params);
      window.setAttributes(params);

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

  @Override public void a(n manager, String tag) {

    // Remove an already added instance before showing again
    try {
      manager.a()
          .a(this)
          .c();
      super.a(manager, tag);
    } catch (Exception ise) {
      Log.i("TAG", "========java.lang.IllegalStateException: Fragment already added:=========>>>1:");
    }
  }

  protected n fragmentManager;

  public void setFragmentManager(n inFragmentManager) {
    this.fragmentManager = inFragmentManager;
  }

  public void showWithDefaultTag(n fragmentManager) {
    a(fragmentManager, getLogTag());
  }
}
