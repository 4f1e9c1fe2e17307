package io.alrelin.config

import io.alrelin.config.input.DatabaseInputConfig

/** The connection settings of the database section, and the pool size when one is given. */
final case class DbConfig(connection: DatabaseInputConfig, maxPoolSize: Option[Int])

object DbConfig:
  /** A pool size that is no number is left out, as an unset one is. */
  def fromDatabaseInputConfig(database: DatabaseInputConfig, maxPoolSize: Option[String]): DbConfig =
    DbConfig(database, maxPoolSize.flatMap(_.toIntOption))
