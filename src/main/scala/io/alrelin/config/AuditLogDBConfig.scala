/*
 * Builds the audit-log database settings by pairing a shared database config with a fixed schema,
 * migration folder and target.
 */
package io.alrelin.config

import zio.{ZIO, ZLayer}

final case class AuditLogDBConfig(
  sharedDBConfig: SharedDBConfig,
  schema: String,
  migrate: Boolean,
  location: String,
  target: String
)

object AuditLogDBConfig {
  val SqlFilesLocation     = "db/migration/auditlog"
  val Schema               = "cdk_auditlog"
  val DefaultTarget        = "latest"
  /**
   * Passed in as migrate, so every layer built here turns migration on.
   */
  val Migration: Boolean   = true

  /**
   * The error type is Nothing because it only reads SharedDBConfig from the environment.
   */
  val fromSharedDBConfig: ZLayer[SharedDBConfig, Nothing, AuditLogDBConfig] = ZLayer(
    for {
      sharedDbConfig <- ZIO.service[SharedDBConfig]
    } yield AuditLogDBConfig(
      sharedDbConfig,
      schema = Schema,
      migrate = Migration,
      SqlFilesLocation,
      target = DefaultTarget
    )
  )
}
