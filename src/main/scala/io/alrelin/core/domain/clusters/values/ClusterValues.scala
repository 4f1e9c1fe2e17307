/*
 * Defines the value types of a cluster and its Amazon settings, mostly as zio-prelude newtypes.
 * Each is its own type at compile time over a String or NonEmptyString base, so an AmazonRoleArn
 * cannot be passed where an AmazonRegion is expected. ClusterId, BootstrapServers and Icon are
 * plain case classes instead.
 */
package io.alrelin.core.domain.clusters.values

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.libs.primitives.prelude.Unsafe
import zio.prelude.Newtype

final case class ClusterId(value: String)
object ClusterId:
  def from(value: String): ClusterId = ClusterId(value)

/**
 * The base is refined's NonEmptyString, so emptiness is checked before the newtype wraps the
 * value.
 */
object ClusterName extends Newtype[NonEmptyString]
type ClusterName = ClusterName.Type

/**
 * Mixing in Unsafe gives ClusterSlug.unsafe, which goes through make and throws
 * IllegalArgumentException on rejection. No assertion is declared here, so make accepts any
 * String.
 */
object ClusterSlug extends Newtype[String] with Unsafe[String]
type ClusterSlug = ClusterSlug.Type

object Color extends Newtype[String] with Unsafe[String]
type Color = Color.Type

object KafkaAccessCertPem extends Newtype[String] with Unsafe[String]
type KafkaAccessCertPem = KafkaAccessCertPem.Type

object KafkaAccessKeyPem extends Newtype[String] with Unsafe[String]
type KafkaAccessKeyPem = KafkaAccessKeyPem.Type

object KafkaClusterProperties extends Newtype[String]
type KafkaClusterProperties = KafkaClusterProperties.Type

final case class BootstrapServers(value: String)
final case class Icon(value: NonEmptyString)

object AmazonSecurityType extends Newtype[NonEmptyString]
type AmazonSecurityType = AmazonSecurityType.Type

object AmazonRoleArn extends Newtype[NonEmptyString]
type AmazonRoleArn = AmazonRoleArn.Type

object AmazonAccessKeyId extends Newtype[NonEmptyString]
type AmazonAccessKeyId = AmazonAccessKeyId.Type

object AmazonSecretKey extends Newtype[NonEmptyString]
type AmazonSecretKey = AmazonSecretKey.Type

object AmazonTrustAnchorArn extends Newtype[NonEmptyString]
type AmazonTrustAnchorArn = AmazonTrustAnchorArn.Type

object AmazonProfileArn extends Newtype[NonEmptyString]
type AmazonProfileArn = AmazonProfileArn.Type

object AmazonProfile extends Newtype[NonEmptyString]
type AmazonProfile = AmazonProfile.Type

object AmazonCertificate extends Newtype[NonEmptyString]
type AmazonCertificate = AmazonCertificate.Type

object AmazonPrivateKey extends Newtype[NonEmptyString]
type AmazonPrivateKey = AmazonPrivateKey.Type

object AmazonRegion extends Newtype[NonEmptyString]
type AmazonRegion = AmazonRegion.Type

object RegistryName extends Newtype[NonEmptyString]
type RegistryName = RegistryName.Type
