/*
 * Computes a value once, on first read, and caches it, using double-checked locking on a volatile
 * field so reads after initialization skip the lock.
 */
package app.util

import java.io.Serializable

class SynchronizedLazyImpl<out T>(initializer: (() -> T)?, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    /**
     * With no lock given, the instance locks on itself.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Re-check under the lock, because another thread may have finished initializing
                // while this one waited.
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    return@synchronized _v2 as T
                }

                val typedValue = initializer!!()
                _value = typedValue
                // The initializer is dropped only after success; if it throws, the field stays
                // unset and the next read runs it again.
                initializer = null
                typedValue
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
