/*
 * Derives data-masking database settings from the shared ones, adding a fixed schema, migration
 * flag, SQL location and target through a ZIO layer.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class DatamaskingDBConfig(sharedDBConfig: SharedDBConfig, schema: String, migrate: Boolean, location: String, target: String)

object DatamaskingDBConfig {
  val SqlFilesLocation = "db/datamasking/migration"
  val Schema           = "cdk_datamasking"
  val DefaultTarget    = "latest"
  val Migration        = true

  /**
   * Needs only SharedDBConfig and cannot fail; each instance it builds carries the same four
   * constants, so only the shared settings vary.
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, DatamaskingDBConfig] =
    ZLayer(
      ZIO
        .service[SharedDBConfig]
        .map(sharedDbConfig =>
          DatamaskingDBConfig(
            sharedDbConfig,
            schema = Schema,
            migrate = Migration,
            location = SqlFilesLocation,
            target = DefaultTarget
          )
        )
    )
}
