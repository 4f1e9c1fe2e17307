/*
 * Mirrors the Kafka Connect types for ksqlDB: four security cases, where only the basic-auth
 * password may be empty, a refined URL type, and wrappers for name and headers.
 */
package io.alrelin.core.domain.cluster

import eu.timepit.refined.api.Refined
import eu.timepit.refined.string.Url
import eu.timepit.refined.types.string.NonEmptyString

sealed trait KsqlDBSecurity

object KsqlDBSecurity:
  final case class KsqlDBBearerToken(token: NonEmptyString) extends KsqlDBSecurity
  final case class KsqlDBBasicAuth(username: NonEmptyString, password: String) extends KsqlDBSecurity
  final case class KsqlDBSSLAuth(key: NonEmptyString, certificateChain: NonEmptyString) extends KsqlDBSecurity
  case object KsqlDBNoSecurity extends KsqlDBSecurity

object KsqlDB:
  type KsqlDBUrl = String Refined Url
  final case class KsqlDBName(value: NonEmptyString)
  final case class KsqlDBHeaders(value: String)
