/*
 * Builds a SelfInitDBConfig from the SharedDBConfig in the ZIO environment and pins its SQL
 * location, schema and target to this object's constants.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class SelfInitDBConfig(sharedDBConfig: SharedDBConfig, location: String,  schema: String, target: String)

object SelfInitDBConfig {
  val SqlFilesLocation = "db/migration/selfinit"
  val DefaultTarget = "latest"
  val defaultSchema = "cdk_init"
  /**
   * The layer cannot fail, so callers need only a SharedDBConfig.
   */
  val fromYaml: ZLayer[SharedDBConfig, Nothing, SelfInitDBConfig] = ZLayer(
    ZIO.service[SharedDBConfig].map(
      sharedDbConfig => SelfInitDBConfig(sharedDbConfig, location = SqlFilesLocation, defaultSchema, DefaultTarget)
    )
  )
}
