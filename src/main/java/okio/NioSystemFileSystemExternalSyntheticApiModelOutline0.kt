/*
 * Static helpers, each a single pass-through call: reading a view's back-invoked dispatcher,
 * building java.nio.file exceptions from their path and reason arguments, or a per-class lookup on
 * the given cache object; the two no-argument methods do nothing.
 */
package okio

import android.window.OnBackInvokedDispatcher

import java.nio.file.FileSystemException
import java.nio.file.FileSystemLoopException
import java.nio.file.NoSuchFileException

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

import net.zalvovan.m.billing.raven.pay.PayView

object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(view: PayView): OnBackInvokedDispatcher? {
        // OnBackInvokedDispatcher exists only on Android API 33 and later, so callers must check
        // the version first.
        return view.onBackInvokedDispatcher
    }

    @JvmStatic
    fun m(file: String?, other: String?, reason: String?): FileSystemException {
        return FileSystemException(file, other, reason)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(file: String?): FileSystemLoopException {
        return FileSystemLoopException(file)
    }

    @JvmStatic
    fun m_3(file: String?, other: String?, reason: String?): NoSuchFileException {
        // Arguments keep NoSuchFileException's order: path, second path, reason, and each may be
        // null.
        return NoSuchFileException(file, other, reason)
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun m(o: `ClassValueCtorCache$cache$1`, c: Class<*>): Any? {
        return o.get(c)
    }
}
