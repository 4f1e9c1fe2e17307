/*
 * Combines the shared database settings with fixed values for the governance metadata schema, so
 * the layer needs only SharedDBConfig and cannot fail.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class GovernanceMetadataDbConfig(
    sharedDBConfig: SharedDBConfig,
    schema: String,
    migrate: Boolean,
    location: String,
    target: String
)

object GovernanceMetadataDbConfig {

  val SqlFilesLocation = "db/metadata/migration"
  val Schema           = "cdk_governance_metadata"
  val DefaultTarget    = "latest"
  val Migration        = true

  /**
   * The constants are passed by position in constructor order: schema, migrate, location, target.
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, GovernanceMetadataDbConfig] =
    ZLayer(
      ZIO
        .service[SharedDBConfig]
        .map(sharedDbConfig => GovernanceMetadataDbConfig(sharedDbConfig, Schema, Migration, SqlFilesLocation, DefaultTarget))
    )
}
