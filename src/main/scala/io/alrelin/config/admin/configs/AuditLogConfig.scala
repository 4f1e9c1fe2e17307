/*
 * Carries the audit log key, offered either as a fixed placeholder default or taken from
 * GlobalConfig.
 */
package io.alrelin.config.admin.configs

import io.alrelin.auditlog.domain.AuditLogKey
import io.alrelin.config.admin.GlobalConfig
import zio.*

final case class AuditLogConfig(key: AuditLogKey)

object AuditLogConfig {
  val default: AuditLogConfig = AuditLogConfig(
    AuditLogKey("AUDIT_LOG_KEY_PLACEHOLDER")
  )

  /**
   * Requires a GlobalConfig in the environment and only exposes its auditLogConfig field.
   */
  val fromGlobalConfig: ZLayer[GlobalConfig, Throwable, AuditLogConfig] = ZLayer {
    for {
      config <- ZIO.service[GlobalConfig]
    } yield config.auditLogConfig
  }
}
