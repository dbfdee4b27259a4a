/*
 * Turns a set of network keys into LevelPlay adapter class names and, for each one, reflectively
 * installs an InterceptingClassLoader that refuses that class name. disableAdapters is the only
 * entry point. It maps the keys through adapterClassNames, stores the result in applyClassLoaders,
 * then applyToAdapters walks that set. A failure for one class is logged and does not stop the
 * remaining classes. Each call replaces the stored set rather than adding to it.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.debugCategory

internal object AdapterDisabler {

    /**
     * Adapter class names from the last disableAdapters call; while this is null, applyToAdapters
     * does nothing.
     */
    private var applyClassLoaders: Set<String>? = null

    /**
     * Lookup from lowercase network key to adapter class name, matched exactly: "google" gives the
     * AdMobAdapter and "vkadnetwork" gives the MyTargetAdapter, while "Google" matches nothing.
     */
    private val adapterClassNames: Map<String, String> = mapOf(
        "applovin" to "com.ironsource.adapters.applovin.AppLovinAdapter",
        "aps" to "com.ironsource.adapters.aps.APSAdapter",
        "bidmachine" to "com.ironsource.adapters.bidmachine.BidMachineAdapter",
        "bigo" to "com.ironsource.adapters.bigo.BigoAdapter",
        "chartboost" to "com.ironsource.adapters.chartboost.ChartboostAdapter",
        "facebook" to "com.ironsource.adapters.facebook.FacebookAdapter",
        "google" to "com.ironsource.adapters.admob.AdMobAdapter",
        "draratix" to "com.ironsource.adapters.draratix.DraraTixAdapter",
        "inmobi" to "com.ironsource.adapters.inmobi.InMobiAdapter",
        "fyber" to "com.ironsource.adapters.fyber.FyberAdapter",
        "maio" to "com.ironsource.adapters.maio.MaioAdapter",
        "mintegral" to "com.ironsource.adapters.mintegral.MintegralAdapter",
        "mobilefuse" to "com.ironsource.adapters.MobileFuseAdapter",
        "moloco" to "com.ironsource.adapters.moloco.MolocoAdapter",
        "ogury" to "com.ironsource.adapters.ogury.OguryAdapter",
        "pangle" to "com.ironsource.adapters.pangle.PangleAdapter",
        "smaato" to "com.ironsource.adapters.smaato.SmaatoAdapter",
        "superawesome" to "com.ironsource.adapters.superawesome.SuperAwesomeAdapter",
        "unityads" to "com.ironsource.adapters.unityads.UnityAdsAdapter",
        "verve" to "com.ironsource.adapters.verve.VerveAdapter",
        "vkadnetwork" to "com.ironsource.adapters.mytarget.MyTargetAdapter",
        "vungle" to "com.ironsource.adapters.vungle.VungleAdapter",
        "yandex" to "com.ironsource.adapters.yandex.YandexAdapter"
    )

    fun disableAdapters(adaptersDisabled: Set<String>) {
        // Unknown keys are dropped by mapNotNull, so setOf("google", "foo") yields only the AdMob
        // class name; an empty input gives an empty set and no class is touched.
        applyClassLoaders = adaptersDisabled
            .mapNotNull { adapterClassNames[it] }
            .toSet()
        applyToAdapters()
    }

    private fun applyToAdapters() {
        applyClassLoaders?.forEach { className ->
            try {
                // Class.forName throws when the adapter is not on the classpath, and the
                // reflective lookup or write can also throw; either way the catch logs and the
                // loop moves on to the next class.
                setCustomClassLoader(clazz = className)
            } catch (ex: Exception) {
                XMediatorLogger.error(debugCategory) { failedApplyMessage(className, ex) }
            }
        }
    }

    private fun setCustomClassLoader(clazz: String) {
        val adapterClass = Class.forName(clazz)
        val field = adapterClass.javaClass.getDeclaredField("classLoader")
        // Making the field accessible lets set write it regardless of its access modifier.
        field.isAccessible = true

        if (field.javaClass == InterceptingClassLoader::class.java) return

        // The new loader delegates to the system class loader but throws ClassNotFoundException
        // for any name containing clazz.
        field.set(
            adapterClass,
            InterceptingClassLoader(
                ClassLoader.getSystemClassLoader(),
                clazz
            )
        )
        // Reached only when set returned without throwing.
        XMediatorLogger.debug(debugCategory) { customClassLoaderMessage(clazz) }
    }

    private fun customClassLoaderMessage(clazz: String) = "Custom ClassLoader set for $clazz"

    private fun failedApplyMessage(
        clazz: String,
        ex: Exception
    ) = "Failed to apply Custom ClassLoader for $clazz ${ex.message}"
}
