package trending.view

/**
 * Função simples que ignora o parâmetro e retorna null.
 */
internal object NullResultFunction : (Any?) -> Nothing? {
  /**
   * Always returns null, whatever the argument, including null.
   */
  override fun invoke(value: Any?): Nothing? {
    return null
  }
}
