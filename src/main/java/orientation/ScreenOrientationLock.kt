package orientation

/** Holds a screen in the orientation it has, and lets it follow the device again. */
interface ScreenOrientationLock {
    fun lock()
    fun unlock()
}
