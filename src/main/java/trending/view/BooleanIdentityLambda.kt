package trending.view

/**
 * Função suspensa que simplesmente retorna o mesmo booleano fornecido.
 */
internal class BooleanIdentityLambda : suspend (Boolean) -> Boolean {
  /**
   * Returns its argument unchanged and never actually suspends.
   */
  override suspend fun invoke(value: Boolean): Boolean {
    return value
  }
}
