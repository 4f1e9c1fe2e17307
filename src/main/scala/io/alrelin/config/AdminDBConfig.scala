/*
 * Builds the admin database settings by pairing a shared database config with a fixed schema,
 * migration folder and target.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class AdminDBConfig(
  sharedDBConfig: SharedDBConfig,
  schema: String,
  migrate: Boolean,
  location: String,
  target: String
)

object AdminDBConfig {
  val SqlFilesLocation = "db/migration/admin"
  val Schema           = "cdk_admin"
  val DefaultTarget    = "latest"

  /**
   * Cannot fail, since it only reads SharedDBConfig from the environment, and it always turns
   * migration on.
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, AdminDBConfig] = ZLayer(
    for {
      sharedDbConfig <- ZIO.service[SharedDBConfig]
    } yield AdminDBConfig(
      sharedDbConfig,
      schema = Schema,
      migrate = true,
      SqlFilesLocation,
      target = DefaultTarget
    )
  )
}
