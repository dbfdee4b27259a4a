/*
 * Persists the selected network in a Preferences DataStore, keeping only its name under one string
 * key. Update and clear rewrite that entry through edit; reads map the data stream to the key's
 * value, which is null when nothing has been stored.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class DataStoreSelectedNetworkRepository(
    private val dataStore: DataStore<Preferences>,
) : SelectedNetworkRepository {

    override suspend fun update(network: NetworkStatus.Successful) {
        dataStore.edit { preferences ->
            preferences[selectedNetworkNameKey] = network.name
        }
    }

    override suspend fun readNetworkNameAsFlow(): Flow<String?> {
        return dataStore.data.map { preferences ->
            preferences[selectedNetworkNameKey]
        }
    }

    override suspend fun readNetworkName(): String? {
        // first() takes the current stored value and stops collecting, since the data stream
        // otherwise keeps emitting.
        return readNetworkNameAsFlow().first()
    }

    override suspend fun clearSelectedNetwork() {
        dataStore.edit { preferences ->
            preferences.remove(selectedNetworkNameKey)
        }
    }

    companion object {
        /**
         * Renaming this key string would make previously saved names unreadable.
         */
        private val selectedNetworkNameKey = stringPreferencesKey("selected_network_name")
    }
}
