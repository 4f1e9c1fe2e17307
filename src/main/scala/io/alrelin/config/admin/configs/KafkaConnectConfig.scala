/*
 * Builds a zio Config descriptor that reads one Kafka Connect cluster entry into
 * KafkaConnectConfig. It reads an optional id, a refined url, a name, a security block, optional
 * headers and the certificate flag. The security block is read under the "security" key, which
 * picks one of three credential forms or none.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.config.nonEmptyString
import io.alrelin.config.admin.ConfigUtil.ignoreUntrustedCertificate
import io.alrelin.core.domain.cluster.KafkaConnectSecurity
import io.alrelin.core.domain.cluster.KafkaConnectSecurity.{
  KafkaConnectBasicAuth,
  KafkaConnectBearerToken,
  KafkaConnectNoSecurity,
  KafkaConnectSSLAuth
}
import io.alrelin.core.domain.cluster.KafkaConnectValues.{KafkaConnectHeaders, KafkaConnectName, KafkaConnectUrl}
import zio.Config
import zio.Config.string
import zio.config.ConfigOps
import zio.config.refined.refineType

final case class KafkaConnectConfig(
    id: Option[NonEmptyString],
    url: KafkaConnectUrl,
    name: KafkaConnectName,
    security: KafkaConnectSecurity,
    headers: Option[KafkaConnectHeaders],
    ignoreUntrustedCertificate: Boolean
)

object KafkaConnectConfig {
  private val kafkaConnectId: Config[Option[NonEmptyString]] = nonEmptyString("id").optional
  private val kafkaConnectUrl: Config[KafkaConnectUrl] = refineType[KafkaConnectUrl]("url")
  private val kafkaConnectName: Config[KafkaConnectName] = nonEmptyString("name").map(KafkaConnectName(_))
  private val headers: Config[Option[KafkaConnectHeaders]] =
    // The headers come from one raw string; if the key is absent, the result is None.
    string("headers").map(KafkaConnectHeaders.apply).optional
  private val kafkaConnectBearerToken: Config[KafkaConnectSecurity] =
    nonEmptyString("token").to[KafkaConnectBearerToken]
  private val kafkaConnectBasicAuth: Config[KafkaConnectSecurity] =
    (nonEmptyString("username") zip string("password")).to[KafkaConnectBasicAuth]
  private val kafkaConnectSSLAuth: Config[KafkaConnectSecurity] =
    (nonEmptyString("key") zip nonEmptyString("certificateChain")).to[KafkaConnectSSLAuth]
  /**
   * The alternatives are tried in order, so a token wins over username and password. If none of
   * the three can be read, no security is used.
   */
  private val kafkaConnectSecurity = kafkaConnectBearerToken orElse kafkaConnectBasicAuth orElse kafkaConnectSSLAuth withDefault (KafkaConnectNoSecurity)

  /**
   * The zip chain yields values in the case class's field order, which `.to` maps by position, so
   * the two orders must stay in step.
   */
  val kafkaConnectConfig: Config[KafkaConnectConfig] =
    (kafkaConnectId zip
      kafkaConnectUrl zip
      kafkaConnectName zip
      kafkaConnectSecurity.nested("security") zip
      headers zip
      ignoreUntrustedCertificate).to[KafkaConnectConfig]

}
