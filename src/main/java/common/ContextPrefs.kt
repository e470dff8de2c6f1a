package common

import android.content.Context
import android.content.SharedPreferences
import app.core.PreferencesProvider

/** The app's default preferences, the same file as [PreferencesProvider.get]. */
fun Context.getPrefs(): SharedPreferences = PreferencesProvider.get(this)
