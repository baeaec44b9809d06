/*
 * Host activity that only shows the rate dialog and finishes once that dialog is dismissed. This
 * lets the prompt appear after the preview screen has closed itself.
 */
package com.melvalia.emoji.themes.forsolo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvalia.emoji.themes.ThemeManager;
import com.melvalia.emoji.themes.gorgeousa.a.R;

public class TransparentActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transparent);
    showRateDialog();
  }

  private void showRateDialog() {
    RateDialog rateDialog = RateDialog.newInstance(getSupportFragmentManager());
    // Finishing on dismiss keeps this activity from staying on the stack after the dialog closes.
    rateDialog.setDismissListener(new BaseThemeDialogFragment.DismissListener() {
      @Override public void onDismissed(DialogInterface which) {
        finish();
      }
    });
    rateDialog.setDialogListener(new InstallDialogListener() {
      @Override public void onInstallClick() {
        ThemeLauncher.openStore(TransparentActivity.this,
            "https://play.google.com/store/apps/details?id=com.melvalia.emoji.themes"
                + ".gorgeousa.a",
            false
        );
        // Marks the app rated, so later isRated checks in the preview screen skip the prompt.
        ThemeManager.setRated(true);
      }

      // Nothing to do here; closing is handled by the dismiss listener.
      @Override public void onLaterClick() {

      }
    });
    rateDialog.showDialog();
  }
}
