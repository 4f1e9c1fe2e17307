/*
 * Supplies the shared-clusters encryption secret as a non-empty string wrapped in Secret. It reads
 * the environment first, and the layer falls back to the value in ConsoleConfig.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.config.input.ConsoleConfig
import io.alrelin.primitives.types.Secret
import zio.{Config, URLayer, ZIO, ZLayer}

object KeyBasedEncryptionConfig extends FromEnv[Secret[NonEmptyString]]:

  override def envDescription: Config[Secret[NonEmptyString]] =
    // Reading goes through secret, so a set but empty variable is a config error, not an empty
    // secret.
    secret("SHARED_CLUSTERS_ENCRYPTION_SECRET")

  // Falls back to the secret from the console configuration when the environment does not provide one
  val fromEnvOrYaml: URLayer[ConsoleConfig, Secret[NonEmptyString]] = KeyBasedEncryptionConfig.fromEnv
    .orElse(
      ZLayer.fromZIO(
        ZIO.serviceWith[ConsoleConfig](config => Secret(NonEmptyString.unsafeFrom(config.kafkaClustersEncryptionSecret)))
      )
    )

  /**
   * mapOrFail turns refined's Left message into Config.Error.InvalidData, so an empty string fails
   * the read and is never wrapped.
   */
  private def secret(path: String): Config[Secret[NonEmptyString]] =
    Config
      .string(path)
      .mapOrFail(str => NonEmptyString.from(str).map(Secret(_)).left.map(s => Config.Error.InvalidData(message = s)))
