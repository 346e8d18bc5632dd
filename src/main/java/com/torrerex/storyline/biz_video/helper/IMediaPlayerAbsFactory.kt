/*
 * Declares a registry that maps arbitrary keys to IMediaPlayerFactory instances, with a nested
 * implementation backed by a LinkedHashMap. register must run before getIMediaPlayerFactory for
 * that key, and Key.FACTORY_KEY offers a shared key.
 */
package com.torrerex.storyline.biz_video.helper

import com.torrerex.storyline.biz_video.IMediaPlayerFactory

interface IMediaPlayerAbsFactory {

    class MediaPlayerAbsFactory : IMediaPlayerAbsFactory {
        private val mIMediaPlayerFactories: MutableMap<Any, IMediaPlayerFactory> = LinkedHashMap()
        override fun getIMediaPlayerFactory(key: Any): IMediaPlayerFactory {
            // An unregistered key throws RuntimeException instead of returning null.
            return mIMediaPlayerFactories[key]
                ?: throw RuntimeException("getIMediaPlayerFactory key is error")
        }

        override fun register(key: Any, iMediaPlayerFactory: IMediaPlayerFactory) {
            // Registering an existing key again replaces the earlier factory.
            mIMediaPlayerFactories[key] = iMediaPlayerFactory
        }
    }

    fun getIMediaPlayerFactory(key: Any): IMediaPlayerFactory
    fun register(key: Any, iMediaPlayerFactory: IMediaPlayerFactory)

    object Key {
        const val FACTORY_KEY = "Factory"
    }
}
