package app.util

/** Marks a lazy value that is not computed yet. */
internal object UNINITIALIZED_VALUE
