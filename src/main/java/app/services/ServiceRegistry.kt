package app.services

import java.util.HashMap

object ServiceRegistry {
  /** The registry itself, for callers that reach it as ServiceRegistry.instance. */
  @JvmStatic
  val instance: ServiceRegistry get() = this

  @Suppress("MemberVisibilityCanBePrivate", "MoveLambdaOutsideParentheses", "unused")
  fun <T: Any> register(serviceClass: Class<T>, implementation: T?) {
    // isInstance is false for null, so a null implementation fails here with the instance message;
    // requireNotNull then only narrows the type.
    require(
      serviceClass.isInstance(implementation)
    ) { "interfaceImpl must be an instance of interfaceClass" }
    requireNotNull(implementation) { "interfaceImpl cannot be null" }
    // Registering the same class again replaces the earlier implementation.
    implementations[serviceClass] = implementation
  }

  val implementations: MutableMap<Class<*>, Any> = HashMap()

  // Retrieve a registered implementation by the interface class
  @Suppress("UNCHECKED_CAST")
  fun <T: Any> getImplementation(serviceClass: Class<T>): T? {
    // Returns null when nothing is registered for this class.
    return implementations[serviceClass] as? T
  }
}
