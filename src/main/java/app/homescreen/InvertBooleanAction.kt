package app.homescreen

/**
 * Returns the negation of the given flag.
 */
class InvertBooleanAction : suspend (Boolean) -> Boolean {

  override suspend fun invoke(value: Boolean): Boolean {
    // Suspending only to fit the action signature.
    return !value
  }
}
