/*
 * Describes how a Kafka Connect server is reached. Security has four sealed cases: bearer token,
 * basic auth, SSL key and chain, and none. There is also a URL type that refined checks, and
 * wrappers for a name and raw headers. In basic auth only the password may be empty.
 */
package io.alrelin.core.domain.cluster

import eu.timepit.refined.api.Refined
import eu.timepit.refined.string.Url
import eu.timepit.refined.types.string.NonEmptyString

sealed trait KafkaConnectSecurity

object KafkaConnectSecurity:
  final case class KafkaConnectBearerToken(token: NonEmptyString) extends KafkaConnectSecurity
  final case class KafkaConnectBasicAuth(username: NonEmptyString, password: String) extends KafkaConnectSecurity
  final case class KafkaConnectSSLAuth(key: NonEmptyString, certificateChain: NonEmptyString) extends KafkaConnectSecurity
  case object KafkaConnectNoSecurity extends KafkaConnectSecurity

object KafkaConnectValues:
  type KafkaConnectUrl = String Refined Url
  final case class KafkaConnectName(value: NonEmptyString)
  final case class KafkaConnectHeaders(value: String)
