/*
 * Pairs a shared database config with fixed schema, migrate flag, SQL file location and target
 * constants, offered only through a ZLayer.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class PermissionsDBConfig(
    sharedDBConfig: SharedDBConfig,
    schema: String,
    migrate: Boolean,
    location: String,
    target: String
)

object PermissionsDBConfig:

  val SqlFilesLocation = "db/migration/permission"
  val Schema           = "cdk_permissions"
  val DefaultTarget    = "latest"
  val Migration        = true

  /**
   * Reads SharedDBConfig from the environment and cannot fail; the four remaining fields always
   * take the constants above.
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, PermissionsDBConfig] =
    ZLayer(
      for sharedDbConfig <- ZIO.service[SharedDBConfig]
      yield apply(sharedDbConfig, Schema, Migration, SqlFilesLocation, DefaultTarget)
    )
