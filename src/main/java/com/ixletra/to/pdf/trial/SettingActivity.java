/*
 * Shows a settings screen built from an XML preference list; changes are saved to the default
 * shared preferences, where other screens read them.
 */
package com.ixletra.to.pdf.trial;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the preferences of res/xml/scanner_settings.xml, kept in the default
 * shared preferences that the other activities read.
 */
public class SettingActivity extends PreferenceActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Each preference in the resource is inflated and bound to its key in the default shared
    // preferences.
    addPreferencesFromResource(R.xml.scanner_settings);
  }
}
