/*
 * Preview screen that shows the theme's three images in a horizontal gallery and a full-screen
 * pager, and drives applying the theme. Tapping apply starts IconProcessService with the START
 * action once the launcher grants permission; if the launcher is missing, it opens the launcher's
 * store page instead. While the theme is applying, a progress view blocks back navigation. The
 * view clears after a 60-second timeout, or when ThemeApplyNotifier reports success, in which case
 * the activity finishes two seconds later and may open TransparentActivity for a rate prompt. A
 * local config broadcast and onResume keep the button text in step with whether the launcher is
 * installed.
 */
package com.melvalia.emoji.themes.forsolo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.booking.rtlviewpager.RtlViewPager;
import com.melvalia.emoji.themes.ThemeManager;
import com.melvalia.emoji.themes.ads.InterstitialManager;
import com.melvalia.emoji.themes.analytics.Analytics;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.grally.GalleryRecyclerView;
import com.melvalia.emoji.themes.grally.ThemeNotifier;
import com.melvalia.emoji.themes.transformation.BlurTransformation;
import com.melvalia.emoji.themes.utils.ScreenUtils;
import com.melvalia.emoji.themes.widget.LightningView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ThemePreviewApplyActivity extends AppCompatActivity implements Observer {

  private TextView applyButton;
  private GalleryRecyclerView galleryView;
  private TextView themeNameView;
  /**
   * Shared by the gallery and pager adapters in the same order, so a gallery position maps
   * straight to a pager page.
   */
  private List<Integer> themeImages = new ArrayList<>();
  private LightningView lightningView;
  private LinearLayout progressLayout;
  /**
   * False while an apply is in progress; only the two runnables set it back.
   */
  private boolean canGoBack = true;
  /**
   * Set on apply so the delayed lightning start does not run afterwards.
   */
  private boolean applyClicked;
  /**
   * Taken from the success notification and read by finishRunnable.
   */
  private boolean showRate = false;

  private RtlViewPager previewPager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupWindowFlags();
    setContentView(R.layout.activity_theme_preview);
    // Paired with unregisterReceiver in onDestroy.
    LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(configReceiver, new IntentFilter("com.melvalia.emoji.themes.gorgeousa.a.ACTION_CONFIG_SUCCESS"));

    lightningView = findViewById(R.id.lightning_view);

    previewPager = findViewById(R.id.theme_vp);

    lightningView.postDelayed(new Runnable() {
      @Override public void run() {
        // The 500 ms delay can outlive the activity, hence the finishing and destroyed checks.
        if (!isFinishing() && !isDestroyed() && !applyClicked) {
          lightningView.startLightning(2);
        }
      }
    }, 500);
    // Success notifications arrive in update(); removed again in onDestroy.
    ThemeApplyNotifier.getInstance(this).addObserver(this);
    themeImages.add(R.drawable.img_theme1);
    themeImages.add(R.drawable.img_theme2);
    themeImages.add(R.drawable.img_theme3);
    themeNameView = findViewById(R.id.theme_name);
    progressLayout = findViewById(R.id.theme_progress);
    galleryView = findViewById(R.id.theme_recycler);
    PreviewAdapter adapter = new PreviewAdapter(themeImages);

    galleryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    galleryView.setAdapter(adapter);
    int width = ScreenUtils.getScreenWidth(getApplicationContext());
    int height = ScreenUtils.getScreenHeight(getApplicationContext());
    float ratio = 0.5625f;
    float currentRatio = 1.0f * width / height;
    float itemScale = 0.15f;
    // Example: a 1080x1920 screen gives currentRatio 0.5625, equal to ratio, so itemSize is 1080 *
    // 0.15 = 162 px; at density 3 itemPadding is 54.
    float itemSize = width * itemScale * (currentRatio / ratio);
    float itemPadding = itemSize / Resources.getSystem().getDisplayMetrics().density;
    galleryView.setFlingSpeed(9000)
        .setPageParams(0, (int) itemPadding)
        .setAnimFactor(0)
        .setAnimType(0)
        .setAutoPlay(false)
        .setIntervalTime(2000)
        .setInitPosition(0)
        .setOnItemClickListener((view, position) -> {
          // Opens the pager on the tapped image with a 500 ms fade and hides the system bars; a
          // tap on a pager page reverses both.
          previewPager.setCurrentItem(position, false);
          TransitionManager.beginDelayedTransition(previewPager, new Fade().setDuration(500));
          previewPager.setVisibility(View.VISIBLE);
          hideSystemUi();
        })
        .setUp();
    applyButton = findViewById(R.id.theme_button);
    applyButton.setText(R.string.theme_apply);
    applyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        applyClicked = true;
        lightningView.stopLightning();
        if (ThemeLauncher.isLauncherInstalled(ThemePreviewApplyActivity.this)) {
          try {
            boolean grantedPkg = ThemeLauncher.isPermissionGranted(getApplicationContext());
            if (grantedPkg) {
              // Back is blocked before the service starts and stays blocked until a runnable
              // re-enables it.
              canGoBack = false;
              Intent intent = new Intent(ThemePreviewApplyActivity.this, IconProcessService.class);
              intent.setAction(getApplication().getPackageName() + ".START");
              intent.putExtra("EXTRA_TAG_VERSION_CODES_N_MR1", false);
              startService(intent);
            } else {
              // Returning here skips the progress view while permission is being requested.
              ThemeLauncher.requestPermission(getApplicationContext());
              return;
            }
          } catch (Exception ignored) {
          }
          progressLayout.setVisibility(View.VISIBLE);
          // Fallback if no success arrives: after 60 s, the progress view hides and back works
          // again.
          ThemeNotifier.postDelayed(hideProgressRunnable, 60 * 1000L);
        } else {
          Toast.makeText(ThemePreviewApplyActivity.this, getString(R.string.theme_please_install), Toast.LENGTH_SHORT)
              .show();
          ThemeLauncher.openStore(ThemePreviewApplyActivity.this,
              "https://play.google.com/store/apps/details?id=" + ThemeManager.getLauncherPackageName());

          /*
           * 行为统计
           * 点击安装按钮, code: THEMEAPK_INSTALL_CLICK
           */
          Analytics.logEvent(getApplicationContext(), "THEMEAPK_INSTALL_CLICK");
        }
      }
    });

    Toolbar toolbar = findViewById(R.id.common_toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
    }

    // The prompt is marked right after showing so it is not repeated.
    if (ThemeManager.shouldPromptRate()) {
      showRateDialog();
      ThemeManager.markRatePrompted();
    }
    if (!ThemeLauncher.isLauncherInstalled(this)) {
      Analytics.logEvent(getApplicationContext(), "THEMEAPK_INSTALL_SHOW");
    }
    ImageView bg = findViewById(R.id.theme_bg);
    // The cover is shrunk to 65x93 dp before blurring and then set as the view's background rather
    // than its image.
    Glide.with(bg)
        .load(R.drawable.img_theme_cover)
        .apply(new RequestOptions().override(ScreenUtils.dp2px(65), ScreenUtils.dp2px(93))
            .transform(new MultiTransformation(new CenterCrop(), new BlurTransformation(getApplicationContext(), 25))))
        .into(new SimpleTarget<Drawable>() {
          @Override public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
            bg.setBackground(drawable);
          }
        });
    setupPreviewPager();
    View titleLayout = findViewById(R.id.title_layout);
    View phoneBackground = findViewById(R.id.iv_phone_bg);

    // Example: a height of 1920 gives a title area of 1536 px and a downward shift of 134 px for
    // the phone frame and gallery.
    titleLayout.getLayoutParams().height = (int) (height * .8f);
    int paddingBottom = (int) (height * .07);
    phoneBackground.setTranslationY(paddingBottom);
    galleryView.setTranslationY(paddingBottom);

    // The interstitial is requested only when an id is configured, and closed in onDestroy.
    if (!TextUtils.isEmpty(ThemeManager.getInterstitialId())) {
      InterstitialManager.getInstance().showAd(getApplicationContext(), ThemeManager.getInterstitialId(), true);
    }
  }

  /**
   * Ends with a transparent status bar drawn over full-screen layout; showSystemUi reuses this to
   * restore the bars after immersive mode.
   */
  protected void setupWindowFlags() {
    final Window w = getWindow();
    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    w.getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    w.setStatusBarColor(Color.TRANSPARENT);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar home button goes through the same back rules as the hardware back key.
        onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onResume() {
    super.onResume();
    // Config is refreshed on every return to the screen, for example after installing the launcher
    // from the store.
    ThemeLauncher.refreshConfig(getApplicationContext());
    refreshApplyButton();
  }

  private void refreshApplyButton() {
    if (ThemeLauncher.isLauncherInstalled(this)) {
      applyButton.setText(R.string.theme_apply);
      themeNameView.setText(R.string.app_name);
    } else {
      applyButton.setText(R.string.theme_install);
      themeNameView.setText(getString(R.string.theme_preview_guide, ThemeManager.getLauncherName()));
    }
  }

  private GuideLauncherDialog exitDialog;

  /**
   * Without the launcher, the first back press shows a non-cancelable guide dialog. Because
   * exitDialog is never cleared, later presses fall through to the canGoBack check.
   */
  @Override public void onBackPressed() {
    if (!ThemeLauncher.isLauncherInstalled(getApplicationContext())
        && exitDialog == null) {
      exitDialog = GuideLauncherDialog.newInstance(getSupportFragmentManager());
      exitDialog.setAutoFinish(false);
      exitDialog.setCancelable(false);
      exitDialog.showDialog();
    } else if (canGoBack) {
      super.onBackPressed();
    }
  }

  private boolean showRateDialog() {
    boolean showed = false;
    // Nothing is shown once the user has already rated.
    if (!ThemeManager.isRated()) {
      RateDialog rateDialog = RateDialog.newInstance(getSupportFragmentManager());
      rateDialog.setDialogListener(new InstallDialogListener() {
        @Override public void onInstallClick() {
          ThemeLauncher.openStore(ThemePreviewApplyActivity.this,
              "https://play.google.com/store/apps/details?id=com.melvalia.emoji.themes"
                  + ".gorgeousa.a",
              false
          );
          ThemeManager.setRated(true);
        }

        @Override public void onLaterClick() {

        }
      });
      rateDialog.showDialog();
      showed = true;
    }
    return showed;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(configReceiver);
    InterstitialManager.getInstance().closeAd(ThemeManager.getInterstitialId());
    // Pending runnables are removed so they do not touch views or call finish after destruction.
    ThemeNotifier.removeCallbacks(hideProgressRunnable);
    ThemeNotifier.removeCallbacks(finishRunnable);
    ThemeApplyNotifier.getInstance(this).deleteObserver(this);
    if (galleryView != null) {
      galleryView.release();
    }
    lightningView.stopLightning();
  }

  private BroadcastReceiver configReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (TextUtils.equals(intent.getAction(), "com.melvalia.emoji.themes.gorgeousa.a.ACTION_CONFIG_SUCCESS")) {
        refreshApplyButton();
      }
    }
  };

  /**
   * Timeout path: clears the progress view without leaving the screen.
   */
  private Runnable hideProgressRunnable = new Runnable() {
    @Override public void run() {
      progressLayout.setVisibility(View.GONE);
      canGoBack = true;
    }
  };

  /**
   * Success path: clears progress, may open the rate prompt, then closes this screen.
   */
  private Runnable finishRunnable = new Runnable() {
    @Override public void run() {
      progressLayout.setVisibility(View.GONE);
      canGoBack = true;
      if (showRate && !ThemeManager.isRated()) {
        startActivity(new Intent(ThemePreviewApplyActivity.this, TransparentActivity.class));
      }
      finish();
    }
  };

  /**
   * Success cancels the timeout and schedules finishing in 2 s. A non-Intent argument leaves the
   * previous showRate value unchanged.
   */
  @Override public void update(Observable o, Object arg) {
    if (o instanceof ThemeApplyNotifier) {
      ThemeNotifier.removeCallbacks(hideProgressRunnable);
      if (arg instanceof Intent) {
        showRate = ((Intent) arg).getBooleanExtra("EXTRA_APPLY_RATE", false);
      }
      ThemeNotifier.postDelayed(finishRunnable, 2000);
    }
  }

  private void setupPreviewPager() {
    final ThemePreviewPagerAdapter themePreviewPagerAdapter = new ThemePreviewPagerAdapter(this, themeImages);
    previewPager.setAdapter(themePreviewPagerAdapter);
    previewPager.setCurrentItem(0);
    themePreviewPagerAdapter.setItemClickListener(new ThemePreviewPagerAdapter.OnItemClickListener() {
      @Override public void onItemClick() {
        // Hides the full-screen pager and brings the system bars back.
        previewPager.setVisibility(View.GONE);
        showSystemUi();
      }
    });
  }

  public void hideSystemUi() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    int flag;
    // Before KitKat, immersive sticky is unavailable, so only the navigation bar is hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      flag = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } else {
      flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    getWindow().getDecorView().setSystemUiVisibility(flag);
  }

  public void showSystemUi() {
    WindowManager.LayoutParams attrs = getWindow().getAttributes();
    // Clears the full-screen and no-limits flags, then re-applies the base window setup.
    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
    getWindow().setAttributes(attrs);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    setupWindowFlags();
  }
}
