/*
 * Defines a log tag and WorkSpecInfo extension properties that report whether a spec contains each
 * of two values from androidx.work.c_2.a_2. The public properties delegate to inline ones.
 */
package work.constraints2

import b3.TagLogger
import m3.WorkSpecInfo

val TAG: String = TagLogger.tagWithPrefix("ConstraintTrkngWrkr")

val WorkSpecInfo.isNetworkConstrained: Boolean
    get() = this.hasNetworkConstraint

val WorkSpecInfo.isStorageConstrained: Boolean
    get() = this.hasStorageConstraint

inline val WorkSpecInfo.hasNetworkConstraint: Boolean
    get() = this.contains(androidx.work.c_2.a_2.a())

inline val WorkSpecInfo.hasStorageConstraint: Boolean
    get() = this.contains(androidx.work.c_2.a_2.b())
