package io.alrelin.config

import zio.*
import zio.test.TestSystem

import java.nio.file.Files

object TestConfigFiles:
  /** Writes the YAML to a temporary file and points CONSOLE_CONFIG_FILE at it. */
  def useConfigFile(yaml: String): Task[Unit] =
    ZIO
      .attempt(Files.writeString(Files.createTempFile("console", ".yaml"), yaml))
      .tap(path => ZIO.attempt(path.toFile.deleteOnExit()))
      .flatMap(path => TestSystem.putEnv("CONSOLE_CONFIG_FILE", path.toString))
