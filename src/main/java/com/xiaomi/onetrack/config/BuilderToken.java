package com.xiaomi.onetrack.config;

/**
 * Marker type selecting the EventConfig constructor used by ConfigBuilder.
 */
class BuilderToken {

}
