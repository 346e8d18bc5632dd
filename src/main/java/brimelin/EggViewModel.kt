/*
 * Tracks which egg indices the user has selected locally and which the server has recorded, claims
 * the missing ones through the repository, and publishes a merged snapshot as a StateFlow. Every
 * public method holds one Mutex, so the sets, the egg list and the progress flag change under one
 * call at a time. loadProgress fills the server set and sets the flag that searchEggs requires.
 * Every public method except reset then goes through loadEggs, and each path ends in emitState,
 * which rebuilds the snapshot and pushes it to the flow.
 */
package brimelin

import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EggViewModel(
    private val repository: BrimeLinRepository = BrimeLinRepository()
) {
    private val mutex = Mutex()
    private val selectedIndices = linkedSetOf<Int>()
    private val loadedIndices = linkedSetOf<Int>()
    private val eggs = mutableListOf<BrimeLinClaimResult>()
    private var progressLoaded = false
    private val mutableState = MutableStateFlow(BrimeLinClaimSyncState())

    val state: StateFlow<BrimeLinClaimSyncState> = mutableState.asStateFlow()

    suspend fun loadProgress(userId: String): BrimeLinClaimSyncState = mutex.withLock {
        if (userId.isBlank()) return@withLock emitState(isLoading = false, failure = null)
        emitState(isLoading = true, failure = null)
        val response = try {
            repository.fetchProgress(userId)
        } catch (e: Exception) {
            // When progress cannot be fetched, pending selections are still claimed, and the
            // progress failure is reported unless a claim failure replaces it.
            return@withLock loadEggs(userId, BrimeLinFailure.PROGRESS_NETWORK)
        }
        val progress = response.data
        if (response.code != 200 || progress == null) {
            return@withLock loadEggs(userId, BrimeLinFailure.PROGRESS_BUSINESS)
        }
        loadedIndices.clear()
        // Negative indices from the server are dropped, matching the check selectEgg applies to
        // local ones.
        loadedIndices.addAll(progress.reachedEggIndices.filter { it >= 0 })
        progressLoaded = true
        loadEggs(userId, failure = null)
    }

    suspend fun selectEgg(index: Int, readUserId: String?): BrimeLinClaimSyncState = mutex.withLock {
        // A negative index changes nothing and returns the last published state without emitting a
        // new one.
        if (index < 0) return@withLock mutableState.value
        selectedIndices += index
        val userId = readUserId.orEmpty()
        if (userId.isBlank()) return@withLock emitState(isLoading = false, failure = null)
        loadEggs(userId, failure = null)
    }

    suspend fun searchEggs(userId: String): BrimeLinClaimSyncState = mutex.withLock {
        if (userId.isBlank() || !progressLoaded) return@withLock emitState(isLoading = false, failure = null)
        emitState(isLoading = true, failure = null)
        loadEggs(userId, failure = null)
    }

    suspend fun reset() {
        mutex.withLock {
            selectedIndices.clear()
            loadedIndices.clear()
            eggs.clear()
            progressLoaded = false
            emitState(isLoading = false, failure = null)
        }
    }

    private suspend fun loadEggs(
        userId: String,
        failure: BrimeLinFailure? = null
    ): BrimeLinClaimSyncState {
        // Only selected indices the server does not already hold are claimed, in ascending order;
        // for example, selected {5,1,3} and loaded {3} give [1,5].
        val missingIndices = (selectedIndices - loadedIndices).sorted()
        if (missingIndices.isEmpty()) return emitState(isLoading = false, failure = failure)
        val response = try {
            repository.claimEggs(userId, missingIndices)
        } catch (e: Exception) {
            return emitState(isLoading = false, failure = BrimeLinFailure.CLAIM_NETWORK)
        }
        if (response.code != 200) {
            return emitState(isLoading = false, failure = BrimeLinFailure.CLAIM_BUSINESS)
        }
        // Indices are marked loaded only after a 200 response, so a failed claim leaves them
        // pending for the next call, and the returned gifts are appended without removing
        // duplicates.
        loadedIndices += missingIndices
        eggs += response.data.orEmpty()
        return emitState(isLoading = false, failure = failure)
    }

    private fun emitState(
        isLoading: Boolean = false,
        failure: BrimeLinFailure? = null
    ): BrimeLinClaimSyncState {
        // The sets are copied so a published snapshot stays the same when the sets change later.
        val selected = selectedIndices.toSet()
        val loaded = loadedIndices.toSet()
        return BrimeLinClaimSyncState(
            localReachedEggIndices = selected,
            serverReachedEggIndices = loaded,
            mergedReachedEggIndices = selected + loaded,
            pendingClaimEggIndices = selected - loaded,
            claimedGifts = eggs.toList(),
            progressLoaded = progressLoaded,
            syncing = isLoading,
            failure = failure
        ).also { mutableState.value = it }
    }

    companion object
}
