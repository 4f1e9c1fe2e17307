/*
 * Builds a zio-config descriptor that reads a KafkaFlavor as one of three variants, each from its
 * own set of keys. Each private descriptor joins its keys with ++ into a tuple, and .to maps that
 * tuple onto the case class in order. The public descriptor then tries Confluent, Aiven and
 * Gateway in turn.
 */
package io.alrelin.config.admin.configs

import io.alrelin.consoleplus.model.KafkaFlavor
import io.alrelin.consoleplus.model.KafkaFlavor.{Aiven, Confluent, Gateway}
import zio.*
import zio.config.*
import io.alrelin.config.*

object KafkaFlavorConfig:
  private val confluent: Config[Confluent] = (
    Config.string("key") ++
      Config.string("secret") ++
      Config.string("confluentEnvironmentId") ++
      Config.string("confluentClusterId")
  )
    .to[Confluent]

  private val aiven: Config[Aiven] = (
    Config.string("apiToken") ++
      Config.string("project") ++
      Config.string("serviceName")
  )
    .to[Aiven]

  /**
   * Only ignoreUntrustedCertificate is optional and reads as false when absent; the other four
   * keys are required.
   */
  private val gateway: Config[Gateway] = (
    Config.string("url") ++
      Config.string("user") ++
      Config.string("password") ++
      Config.string("virtualCluster") ++
      Config.boolean("ignoreUntrustedCertificate").withDefault(false)
  )
    .to[Gateway]

  /**
   * orElse moves on only when a read fails, so a source holding all four Confluent keys reads as
   * Confluent even if Aiven or Gateway keys are also present.
   */
  val kafkaFlavorConfig: Config[KafkaFlavor] = confluent.widen[KafkaFlavor].orElse(aiven.widen[KafkaFlavor]).orElse(gateway.widen[KafkaFlavor])
