/*
 * The error the selector flows pass to the caller's OutcomeReceiver; it carries only a message.
 */
package errors

class SelectorException(message: String) : Exception(message)
