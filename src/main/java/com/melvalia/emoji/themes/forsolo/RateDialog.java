/*
 * Shows a full-width sheet pinned to the bottom of the screen, with a slide animation and no
 * dimming behind it. It offers two actions. Confirm forwards to dialogListener.onInstallClick and
 * cancel to onLaterClick; each then dismisses. Like the launcher guide, it is created with
 * newInstance and shown with display().
 */
package com.melvalia.emoji.themes.forsolo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.utils.ScreenUtils;

public class RateDialog extends BaseThemeDialogFragment implements View.OnClickListener {
    TextView cancelView;
    TextView confirmView;

    public static RateDialog newInstance(FragmentManager fragmentManager) {
        RateDialog dialog = new RateDialog();
        dialog.setFragmentManager(fragmentManager);
        return dialog;
    }

    public RateDialog display() {
        showDialog(fragmentManager);
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_theme_apply_rate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void configureWindow(Window window) {
        super.configureWindow(window);
        // A dim amount of 0 leaves the content behind the dialog fully visible, overriding any dim
        // the base window setup applied.
        window.setDimAmount(0);
    }

    @Override
    protected void configureLayoutParams(WindowManager.LayoutParams lp) {
        super.configureLayoutParams(lp);
        // Setting the style, width and gravity after the base call lets these values override
        // whatever the base class put in the params.
        lp.windowAnimations = R.style.BottomDialog_SlideStyle;
        // Full screen width in pixels, so the sheet spans edge to edge at the bottom.
        lp.width = ScreenUtils.getScreenWidth(getActivity());
        lp.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The listener is optional; when it is null, the button only dismisses.
                if (dialogListener != null) {
                    dialogListener.onInstallClick();
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                dismiss();
                break;
            case R.id.tv_cancel:
                if (dialogListener != null) {
                    dialogListener.onLaterClick();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only delegates; nothing extra happens on dismiss.
        super.onDismiss(dialog);
    }
}
