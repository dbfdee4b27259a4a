/*
 * Defines the Room database that stores session stats, purchases and impressions, currently at
 * schema version 5. The companion holds the ordered migrations from version 1 up to 5 and a
 * callback that only logs lifecycle events. The factory builds the database from the application
 * context with that callback and those migrations. Room applies the migrations in sequence when a
 * file on an older version is first opened, so an install at version 1 goes 1→2→3→4→5.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseDao
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseEntity
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * The version here must equal the target of the last migration in the array, 5. If a migration
 * step between a stored version and this one were missing, Room could not upgrade that file.
 */
@Database(
    entities = [
        SessionStatsEntity::class,
        PurchaseEntity::class,
        ImpressionEntity::class,
    ],
    exportSchema = true,
    version = 5,
)
internal abstract class SessionStatsDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these DAO accessors; they all share this one database
     * connection.
     */
    abstract fun sessionStatsDao(): SessionStatsDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun impressionDao(): ImpressionDao

    companion object {
        /**
         * These are spread into the builder in create. Room picks each step by its start and end
         * versions, not by its position in the array.
         */
        val migrations = arrayOf(
            object : Migration(1, 2) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS purchases(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            amount REAL NOT NULL,
                            currency TEXT NOT NULL,
                            amount_usd REAL,
                            sku TEXT,
                            name TEXT,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    // The date index lets purchases be queried by date without a full table scan.
                    // IF NOT EXISTS lets the statement run again without failing.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)")
                }
            },
            object : Migration(2, 3) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS impressions(
                            id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            placement_id TEXT NOT NULL,
                            ad_type TEXT NOT NULL,
                            ecpm REAL NOT NULL,
                            ad_space TEXT,
                            duration INTEGER,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    // This index is created here for the first time; the 3→4 migration creates it
                    // again after it rebuilds the table.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)")
                }
            },
            object : Migration(3, 4) {
                // Rebuilds impressions to add session_id: create a copy with the new column, copy
                // the rows, drop the old table, then rename the copy. Rows from before this
                // version get '' as session_id, so they match no real session. Dropping the old
                // table also drops its date index, which is why the last statement creates it
                // again.
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Create new impressions table with session_id
                    db.execSQL(
                        """
                        CREATE TABLE impressions_new(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL DEFAULT '',
                            date INTEGER NOT NULL,
                            placement_id TEXT NOT NULL,
                            ad_type TEXT NOT NULL,
                            ecpm REAL NOT NULL,
                            ad_space TEXT,
                            duration INTEGER,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )

                    // Copy data from old table to new one, setting session_id to empty string for existing rows
                    db.execSQL(
                        """
                        INSERT INTO impressions_new (id, session_id, date, placement_id, ad_type, ecpm, ad_space, duration)
                        SELECT id, '' as session_id, date, placement_id, ad_type, ecpm, ad_space, duration
                        FROM impressions
                        """.trimIndent()
                    )

                    // Drop old table
                    db.execSQL("DROP TABLE impressions")

                    // Rename new table to old name
                    db.execSQL("ALTER TABLE impressions_new RENAME TO impressions")

                    // Recreate index
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)")
                }
            },
            object : Migration(4, 5) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // The default fills this column in existing rows, so old session rows read 0
                    // native impressions instead of breaking the NOT NULL rule.
                    db.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN nat_imps INTEGER NOT NULL DEFAULT 0")
                    // As with nat_imps, existing rows start with a native eCPM sum of 0.0.
                    db.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN sum_nat_ecpm REAL NOT NULL DEFAULT 0.0")
                }
            }
        )

        /**
         * Every override here only writes a debug log line and leaves the database unchanged.
         */
        val callback = object : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                XMediatorLogger.debug(Category.sessionStatsDatabase) { "Created database" }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                XMediatorLogger.debug(Category.sessionStatsDatabase) { "Opened database" }
            }

            // Room calls this when it rebuilds the tables instead of migrating them, which drops
            // their rows.
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                XMediatorLogger.debug(Category.sessionStatsDatabase) { "Destructive migration was triggered" }
            }
        }
    }

    internal object SessionStatsDatabaseFactory {
        /**
         * Uses the application context so the database does not keep a shorter-lived context
         * alive. Each call builds a new database object over the same file.
         */
        fun create(context: Application): SessionStatsDatabase = Room.databaseBuilder(
            context = context.applicationContext,
            SessionStatsDatabase::class.java,
            name = "session_stats_database"
        ).addCallback(callback)
            .addMigrations(*migrations)
            .build()
    }
}
