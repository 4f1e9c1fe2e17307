/*
 * Builds the shared database config as a layer from MinimalConfiguration's database section plus
 * the pool size taken from the environment.
 */
package io.alrelin.config

import io.alrelin.config.input.MinimalConfiguration
import zio.{System, URLayer, ZIO, ZLayer}

final case class SharedDBConfig(dbConfig: DbConfig)

object SharedDBConfig {

  val layer: URLayer[MinimalConfiguration, SharedDBConfig] = ZLayer(
    for {
      minimalConfiguration <- ZIO.service[MinimalConfiguration]
      // The result is an Option, so an unset variable passes on as None; only a failure to read
      // the environment dies.
      maxPoolSize          <- System.env("ADMIN_API_DB_POOL_SIZE").orDie
    } yield SharedDBConfig(DbConfig.fromDatabaseInputConfig(minimalConfiguration.database, maxPoolSize))
  )
}
