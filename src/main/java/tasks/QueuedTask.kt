/*
 * Wraps a Runnable so it can wait in a TaskQueue's pending list.
 */
package tasks

class QueuedTask(val action: Runnable)
