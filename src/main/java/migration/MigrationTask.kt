package migration

import storage.SqlPersistence

/** Runs the pending data migrations on the persistence. */
class MigrationTask(val persistence: SqlPersistence)
