/*
 * Describes how to read an AmazonSecurity setting with zio-config, choosing one of four credential
 * shapes by the value under the "type" key. Each field is read as a non-empty string and wrapped
 * in its domain value type. The shape descriptors combine those fields and are widened to
 * AmazonSecurity so that switch can choose among them once "type" is read.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.core.domain.cluster.AmazonSecurity
import io.alrelin.core.domain.clusters.values.{AmazonRoleArn, AmazonAccessKeyId, AmazonSecretKey, AmazonTrustAnchorArn, AmazonProfileArn, AmazonProfile, AmazonCertificate, AmazonPrivateKey, AmazonSecurityType}
import io.alrelin.config.ConfigDescriptorExtension
import zio.config.*
import zio.config.refined.*

object AmazonSecurityConfig {

  /**
   * An empty value under any of these keys fails the NonEmptyString refinement before wrapping.
   */
  private val securityType = AmazonSecurityType.wrapAll(refineType[NonEmptyString]("type"))
  private val roleArn = AmazonRoleArn.wrapAll(refineType[NonEmptyString]("roleArn"))
  private val accessKeyId = AmazonAccessKeyId.wrapAll(refineType[NonEmptyString]("accessKeyId"))
  private val secretKey = AmazonSecretKey.wrapAll(refineType[NonEmptyString]("secretKey"))
  private val trustAnchorArn = AmazonTrustAnchorArn.wrapAll(refineType[NonEmptyString]("trustAnchorArn"))
  private val profile = AmazonProfile.wrapAll(refineType[NonEmptyString]("profile"))
  private val profileArn = AmazonProfileArn.wrapAll(refineType[NonEmptyString]("profileArn"))
  private val certificate = AmazonCertificate.wrapAll(refineType[NonEmptyString]("certificate"))
  private val privateKey = AmazonPrivateKey.wrapAll(refineType[NonEmptyString]("privateKey"))

  // AmazonSecurity
  private val fromContext = profile.optional.map(AmazonSecurity.FromContext.apply)
  private val fromRole = roleArn.map(AmazonSecurity.FromRole.apply)
  /**
   * zip yields a tuple in field order, so `to` fills the Credentials fields in that same order.
   */
  private val credential = (accessKeyId zip secretKey).to[AmazonSecurity.Credentials]
  private val IAMAnywhere =
    (trustAnchorArn zip profileArn zip roleArn zip certificate zip privateKey).to[AmazonSecurity.IAMAnywhere]

  /**
   * The four match values are non-empty literals, so unsafeFrom cannot throw here; roleArn is read
   * by both the FromRole and IAMAnywhere branches.
   */
  val amazonSecurity = securityType
    .switch(
      AmazonSecurityType(NonEmptyString.unsafeFrom("FromContext")) -> fromContext.widen[AmazonSecurity],
      AmazonSecurityType(NonEmptyString.unsafeFrom("FromRole")) -> fromRole.widen[AmazonSecurity],
      AmazonSecurityType(NonEmptyString.unsafeFrom("Credentials")) -> credential.widen[AmazonSecurity],
      AmazonSecurityType(NonEmptyString.unsafeFrom("IAMAnywhere")) -> IAMAnywhere.widen[AmazonSecurity]
    )
}
