/*
 * Bundles the OIDC settings (domain, issuer, key id, RSA public key), built either from console
 * input plus a key or read from a GlobalConfig service through a ZIO layer.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.config.JWK_ISSUER
import io.alrelin.config.JWK_KID
import io.alrelin.config.admin.GlobalConfig
import io.alrelin.config.input.ConsoleConfig
import zio.{ZIO, ZLayer}

import java.security.interfaces.RSAPublicKey

final case class OidcConfig(domain: NonEmptyString, issuer: String, jwkKid: String, jwkPublicKey: RSAPublicKey)

object OidcConfig:
  def fromInputConfig(consoleConfig: ConsoleConfig, rsaPublicKey: RSAPublicKey): OidcConfig =
    // Throws if m2mIssuer is empty; the issuer and key id are fixed constants, not taken from
    // input.
    OidcConfig(
      NonEmptyString.unsafeFrom(consoleConfig.m2mIssuer),
      JWK_ISSUER,
      JWK_KID,
      jwkPublicKey = rsaPublicKey
    )

  val fromGlobalConfig: ZLayer[GlobalConfig, Throwable, OidcConfig] = ZLayer(ZIO.service[GlobalConfig].map(_.oidcConfig))
