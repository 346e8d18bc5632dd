/*
 * Builds data sinks that write media bytes into a shared SimpleCache through a CacheDataSink and
 * invoke onPreloadComplete after enough bytes arrive. The counter and flag live on the factory, so
 * all sinks it creates add to one total and the callback fires at most once per factory.
 */
package com.torrerex.storyline.biz_video.player.impl.media3.cacherules

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.SimpleCache

@OptIn(UnstableApi::class)
class ListeningCacheDataSinkFactory(
    private val cache :SimpleCache,
    private val key:String,
    private val thresholdDurationMs: Long,
    private val bitrate: Long = 500_000L,
    private val onPreloadComplete: () -> Unit
) : DataSink.Factory {

    private var totalBytesWritten = 0L
    private var triggered = false

    override fun createDataSink(): DataSink {
        // Each call wraps a fresh CacheDataSink buffering 20 KiB writes into cache fragments of up
        // to 5 MiB.
        val cacheDataSinkFactory = CacheDataSink.Factory()
            .setCache(cache)
            .setBufferSize(20 * 1024)
            .setFragmentSize(5 * 1024 * 1024L)

        val cacheDataSink = cacheDataSinkFactory.createDataSink()

        return object : DataSink {
            override fun open(dataSpec: DataSpec) {
                cacheDataSink.open(dataSpec)
            }

            override fun write(buffer: ByteArray, offset: Int, length: Int) {
                cacheDataSink.write(buffer, offset, length)
                // Counting stops once triggered; e.g. writes of 8 KiB then 4 KiB reach 12 KiB and
                // fire on the second.
                if (!triggered) {
                    totalBytesWritten += length
                    // Fire the preload callback once, after 10 KiB have been written to the cache
                    if (totalBytesWritten >= 10* 1024L) {
                        triggered = true
                        onPreloadComplete.invoke()
                    }
                }
            }

            override fun close() {
                cacheDataSink.close()
            }
        }
    }
}
