/*
 * Started service that copies the theme's image, video and icon-config assets into the app's
 * private images folder. It exposes each copied file as a FileProvider content URI and grants read
 * access to every saved calling package. Each start can add the sender's package to that saved
 * set. Copying runs only for the '<package>.START' or '<package>.INIT' action when the N_MR1 extra
 * is false. The URI list then goes out through a ThemeLauncher apply or init broadcast posted via
 * ThemeNotifier. A processing flag rejects a new run while one is in progress, and every path
 * returns START_NOT_STICKY.
 */
package com.melvalia.emoji.themes.forsolo;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.melvalia.emoji.themes.ThemeManager;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.grally.FileUtils;
import com.melvalia.emoji.themes.grally.ThemeNotifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class IconProcessService extends Service {

  private static final String TAG = IconProcessService.class.getSimpleName();
  /**
   * Filled during one run and read by the posted broadcast; cleared at the start of the next run.
   */
  private ArrayList<String> imageUris;
  private String packageName;
  /**
   * Guards against overlapping runs; reset before the posted broadcast runs, and on IOException.
   */
  private boolean processing;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    imageUris = new ArrayList<>();
    // Prefix for both accepted actions and for the FileProvider authority.
    packageName = getApplication().getPackageName();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    String callFromPackage = intent.getStringExtra("EXTRA_THEME_CALL_FROM_PACKAGE");
    if (!TextUtils.isEmpty(callFromPackage)) {
      // The caller is kept in a Set, so repeat calls from one package add no duplicates.
      Set<String> callPkgNames = ThemeManager.getCallPackages();
      callPkgNames.add(callFromPackage);
      ThemeManager.saveCallPackages(callPkgNames);
    }
    // When this extra is true, only caller registration happens and no files are copied.
    boolean fromVersionCodes = intent.getBooleanExtra("EXTRA_TAG_VERSION_CODES_N_MR1", false);
    if (!fromVersionCodes) {
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        return START_NOT_STICKY;
      }
      boolean actionAccept =
          TextUtils.equals(packageName + ".START", action) || TextUtils.equals(packageName + ".INIT", action);
      if (!processing && actionAccept) {
        processing = true;
        // Old copies are removed before the new set is written.
        FileUtils.cleanImageDir(this);
        imageUris.clear();
        try {
          // Top-level asset names; subfolders appear here by name.
          ArrayList<String> lists = new ArrayList<>(Arrays.asList(getResources().getAssets().list("")));
          // Only one folder is expanded, and wallpaper_3d wins if both exist. Its entries become
          // relative paths such as "wallpaper_3d/name" so getAssets().open can read them in the
          // loop below.
          if (lists.contains("wallpaper_3d")) {
            lists.remove("wallpaper_3d");
            ArrayList<String> wpaperList = new ArrayList<>(Arrays.asList(getResources().getAssets().list("wallpaper_3d")));
            for (String name : wpaperList) {
              lists.add("wallpaper_3d" + File.separator + name);
            }
          } else if (lists.contains("live")) {
            lists.remove("live");
            ArrayList<String> wpaperList = new ArrayList<>(Arrays.asList(getResources().getAssets().list("live")));
            for (String name : wpaperList) {
              lists.add("live" + File.separator + name);
            }
          }
          for (int i = 0; i < lists.size(); i++) {
            String fileName = lists.get(i);
            // Only png, jpg and mp4 files plus app_icon_config.xml are copied; other names,
            // including unexpanded folders, are skipped.
            if (fileName.endsWith(".png") || fileName.equals("app_icon_config.xml") || fileName.endsWith(".mp4")
                || fileName.endsWith(".jpg")) {
              InputStream inputStream = getAssets().open(fileName);
              File parent = new File(getFilesDir(), "/images");
              if (!parent.exists()) {
                parent.mkdir();
              }
              File file = new File(parent, fileName);
              FileUtils.writeTo(inputStream, file);
              // The authority must match the FileProvider declared for this package, or
              // getUriForFile throws.
              Uri uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file);
              // Read access is granted to every saved caller, including those registered by
              // earlier starts.
              for (String name : ThemeManager.getCallPackages()) {
                grantUriPermission(name, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
              }
              imageUris.add(uri + "");
            }
          }

          ThemeNotifier.post(new Runnable() {
            @Override public void run() {
              // The action decides which broadcast goes out: START applies the theme, and INIT
              // only initialises.
              if (TextUtils.equals(packageName + ".START", action)) {
                ThemeLauncher.sendApplyBroadcast(IconProcessService.this, getPackageName(),
                    getResources().getString(R.string.app_name), imageUris);
              } else {
                ThemeLauncher.sendInitBroadcast(IconProcessService.this, getPackageName(),
                    getResources().getString(R.string.app_name), imageUris);
              }
            }
          });
          processing = false;
        } catch (IOException e) {
          e.printStackTrace();
          processing = false;
        }
      }
    }
    return START_NOT_STICKY;
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }
}
