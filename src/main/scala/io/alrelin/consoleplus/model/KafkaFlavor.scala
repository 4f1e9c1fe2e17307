/*
 * The sealed trait closes the Kafka flavors at three cases, each holding the String settings it
 * needs. Only Gateway adds a certificate flag.
 */
package io.alrelin.consoleplus.model

sealed trait KafkaFlavor

object KafkaFlavor:
  final case class Confluent(key: String, secret: String, confluentEnvironmentId: String, confluentClusterId: String) extends KafkaFlavor
  final case class Aiven(apiToken: String, project: String, serviceName: String) extends KafkaFlavor
  final case class Gateway(url: String, user: String, password: String, virtualCluster: String, ignoreUntrustedCertificate: Boolean)
      extends KafkaFlavor
