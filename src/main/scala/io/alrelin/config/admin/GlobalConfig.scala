/*
 * Builds a GlobalConfig layer from the ConsoleConfig service: it parses the PEM signing public key
 * first, then assembles the OIDC settings, a default audit-log config and the product-metrics
 * flag.
 */
package io.alrelin.config.admin

import io.alrelin.config.admin.configs.{AuditLogConfig, OidcConfig}
import io.alrelin.config.input.ConsoleConfig
import io.alrelin.config.utils.PEMUtils
import io.alrelin.config.EnableProductMetrics
import zio._

final case class GlobalConfig(oidcConfig: OidcConfig, auditLogConfig: AuditLogConfig, enableProductMetrics: EnableProductMetrics)

object GlobalConfig {
  /**
   * Being a lazy val, the layer value is created only on first access.
   */
  lazy val layer: ZLayer[ConsoleConfig, Throwable, GlobalConfig] = ZLayer(for {
    consoleConfig      <- ZIO.service[ConsoleConfig]
    // ZIO.attempt turns a parsing exception into the layer's Throwable failure, so a bad key stops
    // layer construction before any OIDC config is built.
    rsaPublicKey       <- ZIO.attempt(PEMUtils.getPublicKey(consoleConfig.signPubKey))
    oidcConfig          = OidcConfig.fromInputConfig(consoleConfig, rsaPublicKey)
    auditLogConfig      = AuditLogConfig.default
    enableProductMetrics = EnableProductMetrics(consoleConfig.enableProductMetrics)
  } yield GlobalConfig(oidcConfig, auditLogConfig, enableProductMetrics))
}
