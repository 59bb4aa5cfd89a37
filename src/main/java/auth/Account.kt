/*
 * Identifies a user by uid, the key SqlPersistence uses for pending writes and overlays.
 */
package auth

data class Account(val uid: String)
