package dev.dorvevel.cambium.nip55

import android.net.Uri
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.GZIPOutputStream

/**
 * Returns true when a request arrives via the NativeApp transport, whose calling
 * package may be used for permission checks.
 */
val Nip55Transport.canUsePackagePermission: Boolean
    get() = this is Nip55Transport.NativeApp

/** A web page is named as it names itself, else by the host its result goes to. */
internal val Nip55Transport.Web.callerName: String?
    get() = appName ?: displayHost

/**
 * Reads a `nostrsigner:<payload>?type=…&returnType=…&compressionType=…&callbackUrl=…&appName=…` URL
 * from a web page, with `pubkey` and `id` as in the native form. A request that does not read, an
 * unknown returnType or compressionType, or a callbackUrl that is not a web address sets
 * [IncomingNip55Request.webError].
 */
internal fun webNip55Request(url: String): IncomingNip55Request {
    // The URL is opaque (no "//" after the scheme), so Uri reads no query from it: it is split here.
    val body = url.substringAfter(':')
    val params = body.substringAfter('?', "").split('&').associate {
        Uri.decode(it.substringBefore('=')) to Uri.decode(it.substringAfter('=', ""))
    }
    val raw = RawSignerIntent(Uri.decode(body.substringBefore('?')), params["type"], params["id"], null, params["pubkey"])
    val parsed = raw.toNip55Request()
    val returnType = ReturnType.entries.firstOrNull { it.name.equals(params["returnType"] ?: "signature", ignoreCase = true) }
    val compression = CompressionType.entries.firstOrNull { it.name.equals(params["compressionType"] ?: "none", ignoreCase = true) }
    val callbackUrl = params["callbackUrl"]?.takeIf { it.isNotEmpty() }
    val callback = callbackUrl?.let(Uri::parse)
    val error = when {
        parsed == null -> WebRequestError("type")
        returnType == null -> WebRequestError("returnType")
        compression == null -> WebRequestError("compressionType")
        callback != null && (callback.scheme !in listOf("https", "http") || callback.host.isNullOrEmpty()) ->
            WebRequestError("callbackUrl")
        else -> null
    }
    val transport = Nip55Transport.Web(
        callbackUrl = callbackUrl,
        callbackOrigin = callback?.let { "${it.scheme}://${it.encodedAuthority}" },
        displayHost = callback?.host,
        appName = params["appName"]?.takeIf { it.isNotBlank() },
        returnType = returnType ?: ReturnType.SIGNATURE,
        compressionType = compression ?: CompressionType.NONE,
    )
    return IncomingNip55Request(raw, parsed, transport, error)
}

/** The text the page gets: [result] as is, or gzipped and base64-encoded behind "Signer1". */
internal fun Nip55Transport.Web.encode(result: String): String = when (compressionType) {
    CompressionType.NONE -> result
    CompressionType.GZIP -> {
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(result.toByteArray()) } }
        "Signer1" + Base64.getEncoder().encodeToString(zipped.toByteArray())
    }
}
