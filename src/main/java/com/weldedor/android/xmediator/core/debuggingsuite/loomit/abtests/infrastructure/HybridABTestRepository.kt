/*
 * Keeps A/B tests in an in-memory list and stores each test's chosen group in a Preferences
 * DataStore as two JSON maps keyed by the test id as text: one for default groups and one for
 * forced groups. save reads both maps once, records each test's group as its default through
 * updateDefaultGroup, then replaces or appends the test in the cache by id. saveForceGroup and
 * removeForcedGroup change only the forced map. The two getters block the calling thread while
 * they read the stored JSON.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class HybridABTestRepository(
    private val dataStore: DataStore<Preferences>,
) : ABTestRepository {
    /**
     * Holds only the tests passed to save on this instance and is never persisted; because save
     * replaces by id, it holds at most one entry per id.
     */
    private val cachedTests = mutableListOf<ABTest>()
    private val gson = Gson()

    // Stores the test's group as default unless it already has both a default and a forced group.
    private suspend fun updateDefaultGroup(
        test: ABTest,
        forcedGroups: Map<String, String>?,
        defaultGroups: Map<String, String>?,
    ) {
        val id = test.id.toString()
        // The stored maps key each test by its id as a JSON string, e.g. {"7":"B"}, so the lookup
        // uses the id as text.
        if (defaultGroups?.containsKey(id) == true && forcedGroups?.containsKey(id) == true) {
            return
        }
        saveDefaultGroup(test)
    }

    private suspend fun saveDefaultGroup(test: ABTest) {
        try {
            // The test's group is added to the stored map, so default groups saved for other
            // tests are kept.
            dataStore.edit { preferences ->
                val defaultGroups = gson.fromJson(preferences[DEFAULT_AB_TESTS_KEY], MutableMap::class.java) as? Map<String, String>
                preferences[DEFAULT_AB_TESTS_KEY] =
                    gson.toJson(defaultGroups.orEmpty() + (test.id.toString() to test.userGroup))
            }
        } catch (e: Exception) {
        }
    }

    override fun getDefaultGroups(): Map<String, String>? {
        val defaultGroupsJson =
            runBlocking {
                dataStore.data
                    .map { preferences ->
                        preferences[DEFAULT_AB_TESTS_KEY]
                    }.first()
            } ?: return null

        // Returns null when the key was never written, when the JSON fails to parse, or when it is
        // not an object.
        return try {
            val result =
                gson.fromJson(
                    defaultGroupsJson,
                    MutableMap::class.java,
                ) as? Map<String, String>
            result
        } catch (_: Exception) {
            null
        }
    }

    override fun getForcedGroups(): Map<String, String>? {
        val forcedGroupsJson =
            runBlocking {
                dataStore.data
                    .map { preferences ->
                        preferences[FORCED_AB_TESTS_KEY]
                    }.first()
            } ?: return null

        return try {
            val result =
                gson.fromJson(
                    forcedGroupsJson,
                    MutableMap::class.java,
                ) as? Map<String, String>
            result
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns a copy, so callers cannot change the cache through the returned list.
     */
    override fun list(): List<ABTest> = cachedTests.toList()

    override suspend fun removeForcedGroup(abTestId: Int) {
        try {
            val forcedGroupsJson =
                dataStore.data
                    .map { preferences ->
                        preferences[FORCED_AB_TESTS_KEY]
                    }.first()

            // This uses a hard cast, so a missing key (null from fromJson) throws here and the
            // catch leaves storage unchanged.
            val currentForcedGroups =
                gson.fromJson(
                    forcedGroupsJson,
                    MutableMap::class.java,
                ) as Map<String, String>
            // Keys are compared as text. For example, removing 7 from {"7":"B","9":"A"} leaves
            // {"9":"A"}.
            val mapWithoutId =
                currentForcedGroups
                    .filter { (testId, _) ->
                        testId != abTestId.toString()
                    }

            dataStore.edit { preferences ->
                preferences[FORCED_AB_TESTS_KEY] =
                    gson.toJson(mapWithoutId)
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override suspend fun save(abTests: List<ABTest>) {
        // Both maps are read once before the loop, so each test is checked against this snapshot
        // and not against defaults written earlier in the same call.
        val forcedGroups = getForcedGroups()
        val defaultGroups = getDefaultGroups()

        for (test in abTests) {
            updateDefaultGroup(test, forcedGroups, defaultGroups)

            val existingIndex = cachedTests.indexOfFirst { it.id == test.id }
            if (existingIndex != -1) {
                // Replacing in place keeps the test's original position in list().
                cachedTests[existingIndex] = test
            } else {
                cachedTests.add(test)
            }
        }
    }

    override suspend fun saveForceGroup(
        abTestId: Int,
        userGroup: String,
    ) {
        try {
            // The test's group is added to the stored map, so forced groups saved for other tests
            // are kept.
            dataStore.edit { preferences ->
                val forcedGroups = gson.fromJson(preferences[FORCED_AB_TESTS_KEY], MutableMap::class.java) as? Map<String, String>
                preferences[FORCED_AB_TESTS_KEY] =
                    gson.toJson(forcedGroups.orEmpty() + (abTestId.toString() to userGroup))
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * These strings name the stored preferences, so changing them would leave groups saved
         * under the old names unread.
         */
        val FORCED_AB_TESTS_KEY: Preferences.Key<String> =
            stringPreferencesKey("forcedABTests")
        val DEFAULT_AB_TESTS_KEY: Preferences.Key<String> =
            stringPreferencesKey("defaultABTests")
    }
}
