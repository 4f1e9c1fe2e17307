/*
 * Derives console database settings from the shared ones, adding a fixed schema, migration flag,
 * SQL location and target through a ZIO layer.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class ConsoleDBConfig(sharedDBConfig: SharedDBConfig, schema: String, migrate: Boolean, location: String, target: String)

object ConsoleDBConfig {
  val SqlFilesLocation = "db/migration/console"
  val Schema           = "cdk_console"
  val DefaultTarget    = "latest"
  val Migration        = true

  /**
   * The error type is Nothing because the layer only reads SharedDBConfig and fills every other
   * field from the constants above.
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, ConsoleDBConfig] =
    ZLayer(
      ZIO
        .service[SharedDBConfig]
        .map(sharedDbConfig =>
          ConsoleDBConfig(
            sharedDbConfig,
            schema = Schema,
            migrate = Migration,
            location = SqlFilesLocation,
            target = DefaultTarget
          )
        )
    )
}
