/*
 * Builds the database settings for the access schema by pairing a shared database config with a
 * fixed schema name, migration flag, migration script location and target. The layer and the
 * one-argument apply produce identical values.
 */
package io.alrelin.config

import zio.*

final case class TaasDbConfig(
    sharedDBConfig: SharedDBConfig,
    schema: String,
    migrate: Boolean,
    location: String,
    target: String
)

object TaasDbConfig {
  val SqlFilesLocation = "db/access/migration"
  val Schema           = "cdk_governance_access"
  val DefaultTarget    = "latest"
  val Migration        = true

  /**
   * Needs only a SharedDBConfig from the environment and cannot fail.
   */
  val fromSharedDBConfig: URLayer[SharedDBConfig, TaasDbConfig] =
    ZLayer(
      for {
        sharedDbConfig <- ZIO.service[SharedDBConfig]
      } yield TaasDbConfig(sharedDbConfig, Schema, Migration, SqlFilesLocation, DefaultTarget)
    )

  def apply(config: SharedDBConfig): TaasDbConfig =
    TaasDbConfig(
      config,
      schema = TaasDbConfig.Schema,
      migrate = TaasDbConfig.Migration,
      location = SqlFilesLocation,
      target = DefaultTarget
    )
}
