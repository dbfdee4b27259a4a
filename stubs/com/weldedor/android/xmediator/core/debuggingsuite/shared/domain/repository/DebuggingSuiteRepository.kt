// Stand-in for the debugging suite's DebuggingSuiteRepository interface (debuggingsuite/shared/
// domain/repository, not in the tree): the members its DebuggingSuiteRepositoryDefault implements
// and the suite's screens read.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationResult
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdQualityConfiguration
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

interface DebuggingSuiteRepository {
    val appDetails: Flow<AppDetails?>
    val userId: Flow<String?>
    val initializationStatus: Flow<InitializationStatus>
    val adQualityConfiguration: Flow<AdQualityConfiguration?>

    fun getUnityPackageManager(context: Context): String?

    fun init()

    fun isLoomitScope(): Boolean

    fun setAppDetails(appDetails: AppDetails)

    fun setDataStore(dataStore: DataStore<Preferences>)

    fun setDebuggingSuiteOpened()

    fun setInitializationRequest(initializationRequest: InitializationRequest)

    fun setInitializationResult(result: Either<InitResult.Error, InitializationResult>)

    suspend fun wasDebuggingSuiteOpened(): Boolean
}

// The names some of the suite's readers call the flows by (functions beside the properties' getters).
fun DebuggingSuiteRepository.getAppDetails(): Flow<AppDetails?> = appDetails

fun DebuggingSuiteRepository.getUserId(): Flow<String?> = userId

fun DebuggingSuiteRepository.getInitializationStatus(): Flow<InitializationStatus> = initializationStatus

fun DebuggingSuiteRepository.getAdQualityConfiguration(): Flow<AdQualityConfiguration?> = adQualityConfiguration
