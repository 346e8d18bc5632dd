/*
 * Immutable snapshot of egg-claim syncing: reached egg indices from local, server and merged
 * sources, indices still awaiting a claim, gifts already claimed, and load, sync and failure
 * flags, all defaulting to empty, false or null.
 */
package brimelin

import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimResult

data class BrimeLinClaimSyncState(
    val localReachedEggIndices: Set<Int> = emptySet(),
    val serverReachedEggIndices: Set<Int> = emptySet(),
    val mergedReachedEggIndices: Set<Int> = emptySet(),
    val pendingClaimEggIndices: Set<Int> = emptySet(),
    val claimedGifts: List<BrimeLinClaimResult> = emptyList(),
    val progressLoaded: Boolean = false,
    val syncing: Boolean = false,
    val failure: BrimeLinFailure? = null
)
