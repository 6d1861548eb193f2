package com.mibenix.thinkark.audiohelper

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.base.Contract
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The stand-in server on a free port of this machine, with the app pointed at it. */
fun startServer(): StandInServer = StandInServer(0).also { Contract.SERVER = it.url() }

/** Runs the main looper until [done] holds (network answers arrive from other threads). */
fun waitUntil(what: String = "condition", done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out waiting for $what")
}

fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
    if (v.visibility != View.VISIBLE) return out
    if (v is TextView) out.add(v.text.toString().replace("\u200B", ""))
    if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    return out
}

fun dialogTexts(d: Dialog? = ShadowDialog.getLatestDialog()): List<String> =
    if (d != null && d.isShowing) texts(d.window!!.decorView) else emptyList()
