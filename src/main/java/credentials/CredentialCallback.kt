package credentials

/** The caller's callback for a credential request. */
fun interface CredentialCallback {
    /**
     * A fun interface, so a Kotlin lambda can stand in for it. value may be null.
     */
    fun onResult(value: Any?)
}
