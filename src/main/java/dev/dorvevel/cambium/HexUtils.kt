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
