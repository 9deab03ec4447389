/*
 * Enumerates two return types as constants: SIGNATURE and EVENT.
 */
package dev.dorvevel.cambium.nip55

enum class ReturnType {
    SIGNATURE,
    EVENT,
}
