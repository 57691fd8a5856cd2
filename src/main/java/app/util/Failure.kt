/*
 * Wraps a Throwable so it can be stored as a value; equality and hash code both defer to the
 * wrapped exception.
 */
package app.util

import strings.SafeStringBuilder

import java.io.Serializable

class Failure(val exception: Throwable) : Serializable {
    override fun equals(other: Any?) = other is Failure && exception == other.exception

    override fun hashCode() = exception.hashCode()

    override fun toString() = SafeStringBuilder.newBuilder("Failure(")
            .append(exception)
            .append(')')
            .toString()
}
