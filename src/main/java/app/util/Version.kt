/*
 * Holds a three-part version packed into one Int, so ordering, equality and hashing all work on
 * that single number.
 */
package app.util

class Version constructor(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    val packed: Int

    init {
        require(
            major in 0..255
                    && minor in 0..255
                    && patch in 0..255
        ) { "Version components are out of range: $major.$minor.$patch" }
        // Each component takes 8 bits, e.g. 1.5.30 packs to 65536 + 1280 + 30 = 66846.
        packed = (major shl 16) + (minor shl 8) + patch
    }

    /**
     * Packed values never exceed 16777215, so the subtraction cannot overflow.
     */
    override fun compareTo(other: Version) = packed - other.packed

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = other as? Version ?: return false
        return packed == otherVersion.packed
    }

    override fun hashCode() = packed

    override fun toString() = "$major.$minor.$patch"

    companion object {
        val FALLBACK = Version(1, 5, 30)
    }
}
