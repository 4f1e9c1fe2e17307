/*
 * Builds every configuration service from the YAML file named by CONSOLE_CONFIG_FILE and prints
 * each one, then reads ApiEnv directly from the ZIO config provider and prints its name. run
 * chains one show per service type, and provide wires the layers that build those services. The
 * per-schema database configs come from SharedDBConfig. OidcConfig, AuditLogConfig and
 * EnableProductMetrics come from GlobalConfig.
 */
package io.alrelin.config.example

import io.alrelin.config.*
import io.alrelin.config.admin.GlobalConfig
import io.alrelin.config.admin.configs.*
import io.alrelin.config.governance.ApiEnv
import io.alrelin.config.input.*
import io.alrelin.primitives.types.Secret
import eu.timepit.refined.types.string.NonEmptyString
import zio.*

/**
 * Plays the server's part: loads the file named by CONSOLE_CONFIG_FILE through the module's layers
 * and prints what each of them built. Self-initialisation would hand in ConfigFromSelfInit; here it
 * is empty.
 */
object ConfigExample extends ZIOAppDefault:
  /**
   * Looks the service up in the environment and prints it after the short name of its type tag, as
   * in "FeatureFlags: ...". A Secret prints as its masked toString.
   */
  private def show[A: Tag]: RIO[A, Unit] =
    ZIO.serviceWithZIO[A](value => Console.printLine(s"${Tag[A].tag.shortName}: $value"))

  /**
   * The effects run in the order written, so the output follows the chain. ZIO matches the layers
   * in provide by type, so their order does not matter. With ConfigFromSelfInit.empty, keys
   * missing from the file have no fallback.
   */
  def run =
    (show[MinimalConfiguration] *> show[FeatureFlags] *> show[SharedDBConfig] *>
      show[AdminDBConfig] *> show[AuditLogDBConfig] *> show[ConsoleDBConfig] *> show[DatamaskingDBConfig] *>
      show[GovernanceMetadataDbConfig] *> show[MonitoringDbConfig] *> show[PermissionsDBConfig] *>
      show[TaasDbConfig] *> show[SelfInitDBConfig] *>
      show[ConsoleConfig] *> show[GlobalConfig] *> show[OidcConfig] *> show[AuditLogConfig] *>
      show[EnableProductMetrics] *> show[Secret[NonEmptyString]] *> show[io.alrelin.config.Environment] *>
      ZIO.config(ApiEnv.descriptor).flatMap(apiEnv => Console.printLine(s"ApiEnv: ${apiEnv.name}")))
      .provide(
        ConsoleConfigYamlSource.layer,
        MinimalConfiguration.layer,
        FeatureFlags.layer,
        SharedDBConfig.layer,
        AdminDBConfig.fromSharedDBConfig,
        AuditLogDBConfig.fromSharedDBConfig,
        ConsoleDBConfig.fromSharedDBConfig,
        DatamaskingDBConfig.fromSharedDBConfig,
        GovernanceMetadataDbConfig.fromSharedDBConfig,
        MonitoringDbConfig.fromSharedDBConfig,
        PermissionsDBConfig.fromSharedDBConfig,
        TaasDbConfig.fromSharedDBConfig,
        SelfInitDBConfig.fromYaml,
        ZLayer.succeed(ConfigFromSelfInit.empty),
        ConsoleConfig.layer,
        GlobalConfig.layer,
        OidcConfig.fromGlobalConfig,
        AuditLogConfig.fromGlobalConfig,
        EnableProductMetrics.fromGlobalConfig,
        KeyBasedEncryptionConfig.fromEnvOrYaml,
        Environment.fromSystemEnv
      )
