package brimelin

/**
 * Why a progress load or a claim did not go through: the call failed, or the server refused it.
 */
enum class BrimeLinFailure {
    /**
     * PROGRESS_* cover loading the reached eggs; CLAIM_* cover claiming one.
     */
    PROGRESS_NETWORK,
    PROGRESS_BUSINESS,
    CLAIM_NETWORK,
    CLAIM_BUSINESS
}
