/*
 * Models the deployment environments as an enumeration and builds a config descriptor that parses
 * one, which the layer uses to read the ENV variable.
 */
package io.alrelin.config

import enumeratum.{EnumEntry, Enum}
import zio.{Chunk, Config, ConfigProvider, ZLayer}

/**
 * Lowercase makes each entry's name lowercase, so Production is named "production".
 */
sealed trait Environment extends EnumEntry with EnumEntry.Lowercase

object Environment extends Enum[Environment] {
  case object Production extends Environment
  case object Staging extends Environment
  case object Dev extends Environment
  case object Test extends Environment

  override def values: IndexedSeq[Environment] = findValues

  /**
   * Matching ignores case, so "STAGING" yields Staging, and an unknown name fails as InvalidData.
   */
  private val descriptor: Config[Environment] =
    Config.string
      .mapOrFail(name =>
        withNameInsensitiveEither(name).left
          .map(err => Config.Error.InvalidData(Chunk.empty, err.getMessage()))
      )

  def config(path: String): Config[Environment] = descriptor.nested(path)

  /** Loads an environment from the ENV environment variable */
  val fromSystemEnv: ZLayer[Any, Config.Error, Environment] = ZLayer.fromZIO(
    ConfigProvider.fromEnv().load(Environment.config("ENV"))
  )
}
