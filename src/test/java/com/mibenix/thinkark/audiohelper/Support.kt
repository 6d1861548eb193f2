package com.mibenix.thinkark.audiohelper

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.base.Contract
import org.junit.Assert.fail
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The stand-in server on a free port of this machine, with the app pointed at it. */
fun startServer(): StandInServer = StandInServer(0).also { Contract.SERVER = it.url() }

/** Runs the main looper until [done] holds (network answers arrive from other threads). */
fun waitUntil(what: String = "condition", done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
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

/** Clicks the visible view showing [text] (a row, a button or a dialog action) inside [root]. */
fun clickText(root: View, text: String) {
    fun find(v: View): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
    var v = find(root) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    while (!v.isClickable && v.parent is View) v = v.parent as View
    v.performClick()
}

fun clickDialog(text: String) = clickText(ShadowDialog.getLatestDialog().window!!.decorView, text)

/** Waits for [activity] to start [cls] (permission requests and other intents passed over) and gives its intent. */
fun startedBy(activity: android.app.Activity, cls: Class<*>): android.content.Intent {
    var found: android.content.Intent? = null
    waitUntil(cls.simpleName) {
        while (found == null) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found!!
}
