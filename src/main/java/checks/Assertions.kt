/*
 * Throws an AssertionError carrying the given message when a condition is false.
 */
package checks

object Assertions {
    fun check(message: String, condition: Boolean) {
        if (!condition) throw AssertionError(message)
    }
}
