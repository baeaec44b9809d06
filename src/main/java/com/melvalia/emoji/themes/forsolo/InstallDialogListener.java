/*
 * Callback for a two-choice dialog: install (or rate) versus later.
 */
package com.melvalia.emoji.themes.forsolo;

public interface InstallDialogListener {
  void onInstallClick();
  void onLaterClick();
}
