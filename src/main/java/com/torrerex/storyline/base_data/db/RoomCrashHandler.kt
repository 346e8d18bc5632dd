/*
 * Installs a process-wide uncaught-exception handler that, when a crash looks like a Room schema,
 * migration or SQLite corruption failure, deletes the database file and its -wal and -shm
 * companions and then runs a callback. Every crash, matched or not, is then forwarded to the
 * handler that was the default before this one, so the app still exits normally.
 */
package com.torrerex.storyline.base_data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import java.io.File

/**
 * 捕获 Room 数据库相关的崩溃，自动清除本地数据库
 *
 * 捕获以下类型的错误：
 * - Room Schema 不匹配
 * - Room 迁移缺失
 * - SQLiteException 损坏
 */
class RoomCrashHandler(
    private val context: Context,
    private val dbName: String,
    private val onRoomCrashed: () -> Unit = {}
) : Thread.UncaughtExceptionHandler {

    // Read while the constructor runs, which in init is before this instance replaces it, so
    // forwarding reaches the earlier handler and not this one.
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (isRoomCrash(e)) {
            // Cleanup errors are only printed, so the original crash still reaches the default
            // handler.
            try {
                clearRoomDatabase()
                onRoomCrashed()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // 传给默认处理器，让 App 正常崩溃退出
        defaultHandler?.uncaughtException(t, e)
    }

    /**
     * 删除 Room 数据库文件
     */
    private fun clearRoomDatabase() {
        // 删除主数据库文件
        val dbFile = context.getDatabasePath(dbName)
        if (dbFile.exists()) {
            dbFile.delete()
        }

        // 删除 WAL 相关文件
        File(dbFile.path + "-wal").let { if (it.exists()) it.delete() }
        // The write-ahead log and shared-memory files share the main file's path plus a suffix, so
        // they are removed along with it.
        File(dbFile.path + "-shm").let { if (it.exists()) it.delete() }
    }

    /**
     * 判断异常是否为 Room 数据库损坏/迁移错误
     */
    private fun isRoomCrash(e: Throwable): Boolean {
        // A null message returns false before any type check, so a SQLiteDatabaseCorruptException
        // without a message is not matched.
        val msg = e.message ?: return false
        // Because && binds tighter than ||, any SQLiteDatabaseCorruptException matches regardless
        // of message text.
        return e is IllegalStateException && (
                msg.contains("database has an invalid schema", ignoreCase = true) ||
                msg.contains("Migration didn't properly handle", ignoreCase = true) ||
                "A migration from \\d+ to \\d+ was required but not found".toRegex().containsMatchIn(msg)
        ) || (
                e is SQLiteDatabaseCorruptException
        )
    }

    companion object {
        /**
         * The database name is fixed here as video_database, so it must match the name the
         * database is built with.
         */
        fun init(context: Context, onRoomCrashed: () -> Unit = {}) {
            Thread.setDefaultUncaughtExceptionHandler(
                RoomCrashHandler(context, "video_database", onRoomCrashed)
            )
        }
    }
}
