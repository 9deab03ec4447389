/*
 * Lists the two compression modes, NONE and GZIP.
 */
package dev.dorvevel.cambium.nip55

enum class CompressionType {
    NONE,
    GZIP,
}
