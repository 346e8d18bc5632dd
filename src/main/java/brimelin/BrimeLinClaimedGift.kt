package brimelin

/**
 * What the tracker reports as play time advances: an egg reached, or every egg reached.
 */
sealed interface BrimeLinClaimedGift {
    /**
     * index is the egg's position in the config's eggNodes.
     */
    data class EggReached(val index: Int) : BrimeLinClaimedGift

    data object Completed : BrimeLinClaimedGift
}
