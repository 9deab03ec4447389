package dev.dorvevel.cambium

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent

/**
 * The platform's confirm-device-credential screen titled [title]; null when the device has no secure lock.
 * Its answer comes back as an activity result: RESULT_OK once the user proved the credential.
 */
@Suppress("DEPRECATION") // BiometricPrompt would need androidx.biometric; this screen does the same job
internal fun Context.deviceCredentialIntent(title: CharSequence): Intent? =
    (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).createConfirmDeviceCredentialIntent(title, null)
