package com.mibenix.thinkark.audiohelper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app the way Android does, in Robolectric, against the stand-in server (README: run command).
 * -Dapp.activity=ui.MainActivity (the launcher, by default) -Dapp.extras=key=value,key=value
 * Writes target/run/<activity>.png (and <activity>-dialog.png while a dialog shows) and prints the texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @Test
    fun run() {
        val server = startServer()
        val name = System.getProperty("app.activity", "").ifEmpty { "ui.MainActivity" }
        val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName("com.mibenix.thinkark.audiohelper.$name"))
        System.getProperty("app.extras", "").split(",").filter { it.contains("=") }.forEach {
            val (key, value) = it.split("=", limit = 2)
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) } ?: intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        try {
            waitUntil { true }
            Thread.sleep(500)
            waitUntil { true }
            File("target/run").mkdirs()
            println("screen: " + texts(activity.window.decorView) + " -> " + png(activity.window.decorView, "target/run/$name.png"))
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                println("dialog: " + dialogTexts(dialog) + " -> " + png(dialog.window!!.decorView, "target/run/$name-dialog.png"))
            }
        } finally {
            server.stop()
        }
    }

    private fun png(view: View, path: String): String {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return File(path).absolutePath
    }
}
