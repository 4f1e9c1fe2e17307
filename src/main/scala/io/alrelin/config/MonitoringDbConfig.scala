/*
 * Pairs a shared database config with fixed schema, migrate flag, SQL file location and target
 * constants, either directly or through a ZLayer.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class MonitoringDbConfig(
    sharedDBConfig: SharedDBConfig,
    schema: String,
    migrate: Boolean,
    location: String,
    target: String
)

object MonitoringDbConfig:

  val SqlFilesLocation = "db/monitoring/migration"
  val Schema           = "cdk_monitoring"
  val DefaultTarget    = "latest"
  val Migration        = true

  /**
   * Only the shared config varies here; the other four fields always take the constants above.
   */
  def apply(config: SharedDBConfig): MonitoringDbConfig =
    MonitoringDbConfig(
      sharedDBConfig = config,
      schema = Schema,
      migrate = Migration,
      location = SqlFilesLocation,
      target = DefaultTarget
    )

  /**
   * Needs SharedDBConfig in the environment and cannot fail; the five-argument call goes to the
   * case class's own apply, so the result equals apply(sharedDbConfig).
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, MonitoringDbConfig] =
    ZLayer(
      for sharedDbConfig <- ZIO.service[SharedDBConfig]
      yield apply(sharedDbConfig, Schema, Migration, SqlFilesLocation, DefaultTarget)
    )
