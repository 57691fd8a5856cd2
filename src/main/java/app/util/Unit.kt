/*
 * A singleton whose only behavior is printing as kotlin.Unit.
 */
package app.util

object Unit {
    override fun toString() = "kotlin.Unit"
}
