/*
 * Converts between byte arrays and lowercase hex text, two characters per byte, high nibble first.
 */
package dev.dorvevel.cambium

private val HEX_DIGITS = "0123456789abcdef".toCharArray()

fun ByteArray.toHex(): String {
    val chars = CharArray(size * 2)

    forEachIndexed { index, value ->
        val magnitude = value.toInt() and 0xFF
        val offset = index * 2

        chars[offset] = HEX_DIGITS[magnitude ushr 4]
        chars[offset + 1] = HEX_DIGITS[magnitude and 0x0F]
    }

    return String(chars)
}

/** Even-length hex to bytes; null when the text is not hex. */
fun String.hexToBytesOrNull(): ByteArray? {
    if (length % 2 != 0) return null
    return ByteArray(length / 2) { index ->
        val high = Character.digit(this[index * 2], 16)
        val low = Character.digit(this[index * 2 + 1], 16)
        // This non-local return makes the whole function return null, not just the lambda.
        if (high < 0 || low < 0) return null
        ((high shl 4) or low).toByte()
    }
}
