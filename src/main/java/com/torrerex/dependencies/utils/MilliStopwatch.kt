/*
 * Measures elapsed wall-clock milliseconds over one or more start/stop intervals and sums them in
 * accumulatedTime. Every member locks on the instance, so callers on different threads see the
 * same state.
 */
package com.torrerex.dependencies.utils

class MilliStopwatch {
    var isRunning: Boolean = false
        @Synchronized get
        private set
    private var startTime: Long = 0
    private var accumulatedTime: Long = 0

    fun reset() {
        synchronized(this) {
            this.isRunning = false
            startTime = 0
            accumulatedTime = 0
        }
    }


    fun start() {
        synchronized(this) {
            // A second start while running is ignored, which keeps the original start time.
            if (this.isRunning) return
            this.isRunning = true
            startTime = System.currentTimeMillis()
        }
    }

    fun stop() {
        synchronized(this) {
            if (!this.isRunning) return
            // For example, start at 1000 and stop at 1500 adds 500. A later start at 2000 and a
            // duration read at 2300 then gives 800.
            accumulatedTime += System.currentTimeMillis() - startTime
            this.isRunning = false
        }
    }

    val duration: Long
        get() = synchronized(this) {
            if (this.isRunning) {
                accumulatedTime + (System.currentTimeMillis() - startTime)
            } else {
                accumulatedTime
            }
        }
}
