/*
 * Shows a dialog that asks the user to set up the launcher, with the launcher name filled into its
 * text from ThemeManager. A show event is logged once the view exists. The set-up button logs a
 * click, opens the store page for ThemeManager's launcher package and dismisses. The close icon
 * only dismisses. Callers build it with newInstance, which stores the FragmentManager, then call
 * display() to show it on that manager.
 */
package com.melvalia.emoji.themes.forsolo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvalia.emoji.themes.ThemeManager;
import com.melvalia.emoji.themes.analytics.Analytics;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.utils.ScreenUtils;

public class GuideLauncherDialog extends BaseThemeDialogFragment implements View.OnClickListener {

    TextView contentText;

    public static GuideLauncherDialog newInstance(FragmentManager fragmentManager) {
        GuideLauncherDialog dialog = new GuideLauncherDialog();
        dialog.setFragmentManager(fragmentManager);
        return dialog;
    }

    public GuideLauncherDialog display() {
        showDialog(fragmentManager);
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_guide_launcher;
    }

    @Override
    protected void configureLayoutParams(WindowManager.LayoutParams params) {
        super.configureLayoutParams(params);
        // Narrows the width to 89% of the screen after the base class sets its params; for example
        // a 1080 px screen gives (int) 961.2 = 961 px.
        params.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.89f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentText = view.findViewById(R.id.tv_content);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_set_up).setOnClickListener(this);
        // The string resource takes the launcher name as its format argument, so the resource must
        // declare one placeholder.
        contentText.setText(getString(R.string.theme_install_launcher_guide, ThemeManager.getLauncherName()));
        Analytics.logEvent(getContext(), "THEMEAPK_DIALOG_SHOW");
    }


    /**
     * Whether the dialog stays cancelable once its view is created.
     */
    public void setAutoFinish(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close icon only dismisses and logs nothing.
                dismiss();
                break;
            case R.id.btn_set_up:
                Analytics.logEvent(getContext(), "THEMEAPK_DIALOG_CLICK");
                FragmentActivity activity = getActivity();
                // getActivity() is null once the fragment is detached; the store is then skipped,
                // but the dialog is still dismissed below.
                if (activity != null) {
                    // The two-argument openStore also schedules CoachJobService, but only if an
                    // activity accepted the store URL.
                    ThemeLauncher.openStore(activity, "https://play.google.com/store/apps/details?id=" + ThemeManager.getLauncherPackageName());
                }
                dismiss();
                break;
        }
    }
}
