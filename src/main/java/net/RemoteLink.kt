/*
 * Holds the Backend that a TxnRunner's transactions reach through its remote.
 */
package net

import remote.Backend

class RemoteLink(val datastore: Backend)
