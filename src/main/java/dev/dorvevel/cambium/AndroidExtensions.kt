/*
 * Resolves an installed app's display label, returning the package name itself when lookup fails.
 */
package dev.dorvevel.cambium

import android.content.pm.PackageManager

fun PackageManager.displayNameFor(packageName: String): String =
    runCatching {
        getApplicationLabel(getApplicationInfo(packageName, 0)).toString()
    }.getOrElse { packageName }
