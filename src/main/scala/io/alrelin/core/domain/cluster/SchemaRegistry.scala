/*
 * Models a schema registry in two forms. A Confluent-like registry is reached over a refined URL,
 * with one of four security cases, optional raw properties and a certificate flag. A Glue registry
 * has an optional name, a region and Amazon security. SchemaRegistryWithId ties a registry to an
 * id that only wraps a ClusterId.
 */
package io.alrelin.core.domain.cluster

import eu.timepit.refined.api.Refined
import eu.timepit.refined.string.Url
import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.core.domain.clusters.values.{AmazonRegion, ClusterId, RegistryName}

sealed trait ConfluentLikeSchemaRegistrySecurity

object ConfluentLikeSchemaRegistrySecurity:
  final case class BearerToken(token: NonEmptyString) extends ConfluentLikeSchemaRegistrySecurity
  final case class BasicAuth(username: NonEmptyString, password: String) extends ConfluentLikeSchemaRegistrySecurity
  final case class SSLAuth(key: NonEmptyString, certificateChain: NonEmptyString) extends ConfluentLikeSchemaRegistrySecurity
  case object NoSecurity extends ConfluentLikeSchemaRegistrySecurity

sealed trait SchemaRegistry

object SchemaRegistry:
  final case class ConfluentLike(
      url: ConfluentLike.SchemaRegistryUrl,
      security: ConfluentLikeSchemaRegistrySecurity,
      properties: Option[ConfluentLike.SchemaRegistryProperties],
      ignoreUntrustedCertificate: Boolean
  ) extends SchemaRegistry

  object ConfluentLike:
    type SchemaRegistryUrl = String Refined Url
    final case class SchemaRegistryProperties(value: String)

  final case class Glue(registryName: Option[RegistryName], region: AmazonRegion, security: AmazonSecurity) extends SchemaRegistry

final case class SchemaRegistryWithId(id: SchemaRegistryWithId.SchemaRegistryId, schemaRegistry: SchemaRegistry)

object SchemaRegistryWithId:
  final case class SchemaRegistryId(clusterId: ClusterId)
  object SchemaRegistryId:
    /**
     * Keeps the cluster's id unchanged, so a cluster and its registry share one id.
     * ConsoleConfigSpec checks that toCore builds it this way for cluster c1.
     */
    def fromClusterId(clusterId: ClusterId): SchemaRegistryId = SchemaRegistryId(clusterId)
