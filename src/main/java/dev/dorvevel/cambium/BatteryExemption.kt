/*
 * Checks whether PowerManager already exempts this package from battery optimisation, and opens
 * the system's exemption request for this package's URI.
 */
package dev.dorvevel.cambium

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Whether the system already exempts the app from battery optimisation. */
internal fun Context.batteryExempt(): Boolean =
    (getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)

/** Asks the system for the exemption, so that unlock requests arrive while the phone sleeps. */
internal fun Activity.askBatteryExemption() {
    startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
}
