/*
 * Closes the ways of reaching Amazon at four cases: FromContext with an optional profile, a role
 * ARN, an access key pair, or the five IAM Anywhere values. Every field is a NonEmptyString
 * newtype.
 */
package io.alrelin.core.domain.cluster

import io.alrelin.core.domain.clusters.values.*

sealed trait AmazonSecurity

object AmazonSecurity:
  final case class FromContext(profile: Option[AmazonProfile]) extends AmazonSecurity
  final case class FromRole(roleArn: AmazonRoleArn) extends AmazonSecurity
  final case class Credentials(accessKeyId: AmazonAccessKeyId, secretKey: AmazonSecretKey) extends AmazonSecurity
  final case class IAMAnywhere(
      trustAnchorArn: AmazonTrustAnchorArn,
      profileArn: AmazonProfileArn,
      roleArn: AmazonRoleArn,
      certificate: AmazonCertificate,
      privateKey: AmazonPrivateKey
  ) extends AmazonSecurity
