/*
 * Wraps optional values from self-initialisation and turns them into a zio ConfigProvider. The
 * provider uses "." as its path delimiter, so a key such as "authM2M.issuer" is read as a nested
 * path.
 */
package io.alrelin.config.admin.configs

import zio.ConfigProvider

import java.util.UUID

// Settings obtained from self-initialisation, exposed under each of the config keys that read them
final case class ConfigFromSelfInit(
    kafkaClusterEncryptedSecret: Option[String],
    signPrivateKey: Option[String],
    signPubKey: Option[String],
    fingerprint: Option[UUID],
    m2mIssuer: Option[String],
    m2mSecret: Option[String]
) {
  /**
   * Converted once so the three fingerprint keys share one string form.
   */
  private val fingerprintString = fingerprint.map(_.toString)
  /**
   * Values are still Options here, so a None entry stays in this map until toConfigSource filters
   * it.
   */
  private val configMap = Map(
    "shared-clusters-encryption-secret" -> kafkaClusterEncryptedSecret,
    "shared_clusters_encryption_secret.secret" -> kafkaClusterEncryptedSecret,
    "sign-pub-key" -> signPubKey,
    "sign-private-key" -> signPrivateKey,
    "sign_pub_key" -> signPubKey,
    "sign_private_key" -> signPrivateKey,
    "fingerprint" -> fingerprintString,
    "fingerprint.uuid" -> fingerprintString,
    "authenticator.security.sign-crt" -> signPubKey,
    "authenticator.security.sign-key" -> signPrivateKey,
    "authenticator.security.platform-fingerprint" -> fingerprintString,
    "authM2M.issuer" -> m2mIssuer,
    "authM2M.sharedSecret" -> m2mSecret,
    "oidc.domain" -> m2mIssuer,
    "oidc.hmac-secret" -> m2mSecret,
    "m2m_issuer" -> m2mIssuer,
    "m2m_secret.secret" -> m2mSecret
  )

  // Only the keys whose value is defined end up in the provider
  def toConfigSource: ConfigProvider = ConfigProvider.fromMap(
    configMap.flatMap { case (key, maybeValue) =>
      // Option.map gives None for an undefined value, and flatMap over the Map keeps only the Some
      // pairs.
      maybeValue.map(key -> _)
    },
    "."
  )
}

object ConfigFromSelfInit {
  /**
   * With every field None, toConfigSource yields a provider with no entries.
   */
  val empty: ConfigFromSelfInit = ConfigFromSelfInit(None, None, None, None, None, None)
}
