/*
 * Room database declaring two entities at schema version 5, without exporting the schema, and
 * exposing a single DAO; its companion holds a mutable, nullable shared instance and a private
 * scope on the IO dispatcher.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Database
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@Database(
    entities = [MediationEntity::class,
        MediationNetworkMappingEntity::class],
    version = 5, exportSchema = false
)
@Suppress("StaticFieldLeak")
internal abstract class XMediatorDatabase : RoomDatabase() {
    abstract fun dao(): XMediatorDao

    companion object {
        var instance: XMediatorDatabase? = null

        private val scope = CoroutineScope(Dispatchers.IO)
    }
}
