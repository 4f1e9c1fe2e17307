/*
 * Builds a layer that wraps a YAML config provider read from the file named by
 * CONSOLE_CONFIG_FILE. A missing variable, a missing file or a failed load becomes a defect
 * through orDie, so the layer has no typed error.
 */
package io.alrelin.config.input

import zio.config.yaml.YamlConfigProvider
import zio.{ConfigProvider, ULayer, ZIO, ZLayer}

import java.nio.file.{Files, Path}

final case class ConsoleConfigYamlSource(source: ConfigProvider)

object ConsoleConfigYamlSource:
  val layer: ULayer[ConsoleConfigYamlSource] = ZLayer
    .fromZIO(
      zio.System
        .env("CONSOLE_CONFIG_FILE")
        .someOrFail(new IllegalArgumentException("CONSOLE_CONFIG_FILE env var is missing"))
        .map(Path.of(_))
        .flatMap { configurationFilePath =>
          ZIO
            .attempt(Files.exists(configurationFilePath))
            .flatMap { fileExists =>
              {
                if (fileExists) {
                  ZIO.attempt(YamlConfigProvider.fromYamlPath(configurationFilePath))
                } else {
                  // The failure carries the path, so the resulting defect names the file that was
                  // absent.
                  ZIO.fail(ConsoleConfig.ConfigurationFileNotFound(configurationFilePath))
                }
              }.map(ConsoleConfigYamlSource.apply)
            }
        }
    )
    .orDie
