/*
 * Turns a config description into a ZLayer that loads its value from environment variables.
 */
package io.alrelin.config.admin.configs

import zio.{Config, ConfigProvider, Tag, ZLayer}

trait FromEnv[A] {
  def envDescription: Config[A]
  def fromEnv(implicit tag: Tag[A]): ZLayer[Any, Config.Error, A] = ZLayer.fromZIO(ConfigProvider.fromEnv().load(envDescription))
}
