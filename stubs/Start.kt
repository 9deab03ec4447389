// The start command's host part (not a test: surefire's default patterns skip it). It installs the
// stand-in keystore, starts the stand-in relay and signer, launches MainActivity, or with -Dintent=<uri>
// [-Dextras=k=v&k=v] [-Dcaller=package] that intent, under Robolectric, writes a screenshot and prints
// the visible texts.
package dev.dorvevel.cambium.stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.dorvevel.cambium.MainActivity
import dev.dorvevel.cambium.pairing.BunkerUriParser
import dev.dorvevel.cambium.pairing.BunkerUriResult
import dev.dorvevel.cambium.pairing.PairingStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-420dpi")
class Start {
    @Test
    fun start() {
        StandInKeyStore.install()
        val relay = StandInRelay()
        val signer = StandInSigner(relay).start()
        println("Stand-in signer bunker URI: ${signer.bunkerUri}")
        val app = RuntimeEnvironment.getApplication()
        val spec = System.getProperty("intent")
        val activity: Activity = if (spec == null) {
            Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        } else {
            // A signer screen needs a paired signer: the stand-in is paired first.
            PairingStore(app).addPairing((BunkerUriParser.parse(signer.bunkerUri) as BunkerUriResult.Valid).uri, "Stand-in")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(spec)).setPackage(app.packageName)
            System.getProperty("extras")?.split('&')?.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
            val target = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(target as Class<Activity>, intent)
            // -Dcaller=PACKAGE: the app that sent the intent, as the system would name it.
            shadowOf(controller.get()).setCallingPackage(System.getProperty("caller"))
            controller.setup().visible().get()
        }
        // Let the first signer round trips land.
        repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val shot = File(System.getProperty("shot", "target/start.png"))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName}, screenshot ${shot.absolutePath}")
        printTexts(root)
        signer.stop()
        relay.stop()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
