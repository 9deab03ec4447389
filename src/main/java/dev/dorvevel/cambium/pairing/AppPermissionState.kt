/*
 * Whether an app's stored grant approves or denies its requests.
 */
package dev.dorvevel.cambium.pairing

import kotlinx.serialization.Serializable

@Serializable
enum class AppPermissionState {
    APPROVED,
    DENIED,
}
