package login

/** Where a login was asked for; one-key login stays open to NORMAL even while it is blocked. */
enum class LoginSource {
    /**
     * The only source one-key login still accepts while it is blocked.
     */
    NORMAL,
    COMMENT,
    FOLLOW,
    LIKE,
    OFFLINE_DOWNLOAD,
}
