// Stand-in for the ad service's NetworkMappingService (not in the tree): creates each mediation
// network by class name from the configuration's network mapping and initializes it once.
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference

class MediationNetworkRegistry(private val application: Application) {

    private val mutex = Mutex()
    private val networks = mutableMapOf<String, Either<AdapterLoadError, MediationNetwork>>()

    val initializedNetworks: List<String>
        get() = networks.filterValues { it is Either.Success }.keys.toList()

    suspend fun network(
        name: String,
        configuration: InitConfiguration,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, MediationNetwork> = mutex.withLock {
        networks[name] ?: create(name, configuration, activity).also { networks[name] = it }
    }

    private suspend fun create(
        name: String,
        configuration: InitConfiguration,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, MediationNetwork> {
        val className = configuration.networkMapping?.networks?.get(name)
            ?: return Either.Error(AdapterLoadError.InvalidConfiguration)
        val network = try {
            Class.forName(className).getDeclaredConstructor().newInstance() as MediationNetwork
        } catch (e: Exception) {
            XMediatorLogger.error(Category.default) { "Network $name ($className) could not be created: $e" }
            return Either.Error(AdapterLoadError.InvalidConfiguration)
        }
        val params = configuration.networkParams[name] ?: emptyMap()
        return when (val init = network.initialize(params, application, activity)) {
            is Either.Error -> Either.Error(init.error)
            is Either.Success -> Either.Success(network)
        }
    }
}
