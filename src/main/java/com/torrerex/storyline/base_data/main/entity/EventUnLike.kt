/*
 * Declares a class with no properties, so every instance holds no state.
 */
package com.torrerex.storyline.base_data.main.entity

class EventUnLike
