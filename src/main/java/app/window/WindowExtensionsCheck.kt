/*
 * Probes the ClassLoader held in loader.target, through reflection, for the window extensions
 * provider. Lookup failures are not caught, so a missing class or method reaches the caller as an
 * exception.
 */
package app.window

import app.misc.MultiRoleHandler
import java.lang.reflect.Modifier

// Mode 0 loads the provider class; any other mode checks that getWindowExtensions is public and returns WindowExtensions.
internal class WindowExtensionsCheck(
    private val mode: Int,
    private val loader: MultiRoleHandler,
) : () -> Any? {

    override fun invoke(): Any {
        return when (mode) {
            // loadClass throws ClassNotFoundException when the provider is absent.
            0 -> (loader.target as ClassLoader).loadClass("androidx.window.extensions.WindowExtensionsProvider")
            else -> {
                val providerClass = (loader.target as ClassLoader).loadClass("androidx.window.extensions.WindowExtensionsProvider")
                // getDeclaredMethod finds only methods declared on the provider class itself, not
                // inherited ones.
                val getExtensions = providerClass.getDeclaredMethod("getWindowExtensions")
                val extensionsClass = (loader.target as ClassLoader).loadClass("androidx.window.extensions.WindowExtensions")
                // Both checks must hold: the return type must be exactly WindowExtensions, so a
                // subtype fails, and the method must be public.
                java.lang.Boolean.valueOf(
                    getExtensions.returnType == extensionsClass && Modifier.isPublic(getExtensions.modifiers),
                )
            }
        }
    }
}
