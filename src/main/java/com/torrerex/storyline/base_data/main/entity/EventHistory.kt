/*
 * Declares an empty class with no properties, so an instance carries nothing beyond its type.
 */
package com.torrerex.storyline.base_data.main.entity

class EventHistory
