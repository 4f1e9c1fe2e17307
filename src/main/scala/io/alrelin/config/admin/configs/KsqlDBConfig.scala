/*
 * Reads one KsqlDB connection from configuration with zio-config. Each field has its own private
 * descriptor, and the refined types reject empty or invalid values. The public descriptor zips
 * them into a KsqlDBConfig.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.auto.autoUnwrap
import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.config.nonEmptyString
import io.alrelin.core.domain.cluster.KsqlDB.{KsqlDBHeaders, KsqlDBName, KsqlDBUrl}
import io.alrelin.core.domain.cluster.KsqlDBSecurity._
import io.alrelin.core.domain.cluster.{KsqlDB, KsqlDBSecurity}
import zio.config._
import zio.config.refined._
import zio.Config

final case class KsqlDBConfig(
    id: Option[NonEmptyString],
    url: KsqlDBUrl,
    name: KsqlDBName,
    security: KsqlDBSecurity,
    headers: Option[KsqlDBHeaders],
    ignoreUntrustedCertificate: Boolean
)

object KsqlDBConfig {

  private val ksqlDBId: Config[Option[NonEmptyString]]       = nonEmptyString("id").optional
  private val ksqlDBUrl: Config[KsqlDBUrl]                   = refineType[KsqlDBUrl]("url")
  private val ksqlDBName: Config[KsqlDBName]                 = nonEmptyString("name").map(KsqlDBName.apply)
  private val headers: Config[Option[KsqlDB.KsqlDBHeaders]] =
    Config.string("headers").map(KsqlDBHeaders.apply).withDefault(KsqlDBHeaders("")).optional
  private val ignoreUntrustedCertificate: Config[Boolean] = Config.boolean("ignoreUntrustedCertificate").withDefault(false)

  private val ksqlDBBearerToken: Config[KsqlDBSecurity] =
    nonEmptyString("token").to[KsqlDBBearerToken]

  /**
   * Only the username must be non-empty; the password is read with plain Config.string, so an
   * empty password is accepted.
   */
  private val ksqlDBBasicAuth: Config[KsqlDBSecurity] =
    (nonEmptyString("username") zip Config.string("password")).to[KsqlDBBasicAuth]

  private val ksqlDBSSLAuth: Config[KsqlDBSecurity] =
    (nonEmptyString("key") zip nonEmptyString("certificateChain")).to[KsqlDBSSLAuth]

  // First matching security mode wins; no security when none is configured
  private val ksqlDBSecurity: Config[KsqlDBSecurity] =
    // The modes are tried in this order: token, then username/password, then key/certificateChain.
    // A block holding both a token and a username therefore yields bearer auth.
    ksqlDBBearerToken
      .orElse(ksqlDBBasicAuth)
      .orElse(ksqlDBSSLAuth)
      .withDefault(KsqlDBNoSecurity)

  /**
   * The .to conversion maps tuple positions onto constructor fields, so the zip order must match
   * the case class field order. Security keys are read under "security".
   */
  val ksqlDBConfig: Config[KsqlDBConfig] =
    (ksqlDBId zip ksqlDBUrl zip ksqlDBName zip ksqlDBSecurity.nested("security") zip headers zip ignoreUntrustedCertificate).to[KsqlDBConfig]
}
