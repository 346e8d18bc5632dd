package com.torrerex.storyline.base_data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.torrerex.storyline.base_data.account.dao.UserDao
import com.torrerex.storyline.base_data.account.entity.UserEntity
import com.torrerex.storyline.base_data.video.dao.VideoDao
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity

/**
 * The app's Room database (users and watched videos); AppDatabase_Impl is its generated side, and
 * the file name is the one RoomCrashHandler clears.
 */
@Database(entities = [UserEntity::class, VideoItemEntity::class], version = 11, exportSchema = false)
@TypeConverters(VideoTypeConverters::class, ActorItemsTypeConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao

    abstract fun videoDao(): VideoDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The volatile field lets the fast path skip the lock. The second check inside the lock
         * keeps two threads from building two databases.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // applicationContext keeps the process-wide instance from holding on to an
                // activity.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "video_database")
                    .build().also { instance = it }
            }
    }
}
