package com.app.duolaimi.host

import backend.BackendServer
import java.nio.file.Paths
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric runner that first starts the backend stand-in (stubs/) once per JVM and points the
 * app's NetworkManager at it through the duolaimi.baseUrl setting, before any Application exists.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        backend
    }

    // The tests see the same server (and its state) as the runner: not reloaded inside the sandbox
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("backend")
            .doNotAcquirePackage("com.google.gson")
            .doNotAcquireClass(AppRunner::class.java.name)
            .doNotAcquireClass(Companion::class.java.name)
            .build()

    companion object {
        val backend: BackendServer by lazy {
            BackendServer.start(0, Paths.get(System.getProperty("duolaimi.data", "stubs/data"))).also {
                System.setProperty("duolaimi.baseUrl", it.baseUrl())
            }
        }
    }
}
