/*
 * Builds the config description for a Confluent-like schema registry by zipping, in order, a
 * refined url, a security block read under "security", optional properties text and the
 * untrusted-certificate flag from ConfigUtil, then mapping the tuple to
 * SchemaRegistry.ConfluentLike. Each security variant is widened to the shared security type so
 * that the variants can be chained with orElse.
 */
package io.alrelin.config.admin.configs

import io.alrelin.config._
import io.alrelin.config.admin.ConfigUtil
import io.alrelin.core.domain.cluster.ConfluentLikeSchemaRegistrySecurity
import io.alrelin.core.domain.cluster.ConfluentLikeSchemaRegistrySecurity.{BasicAuth, BearerToken, NoSecurity, SSLAuth}
import io.alrelin.core.domain.cluster.SchemaRegistry
import io.alrelin.core.domain.cluster.SchemaRegistry.ConfluentLike.{SchemaRegistryProperties, SchemaRegistryUrl}
import zio.Config
import zio.config._
import zio.config.refined.refineType

object ConfluentLikeSchemaRegistryConfig {
  private val schemaRegistryUrl       = refineType[SchemaRegistryUrl]("url")
  private val properties              = Config.string("properties").map(SchemaRegistryProperties(_)).optional
  private val registryBearerToken     = nonEmptyString("token").to[BearerToken].widen[ConfluentLikeSchemaRegistrySecurity]
  /**
   * The username goes through nonEmptyString, but the password is read with plain Config.string,
   * so an empty password still matches basic auth.
   */
  private val registryBasicAuth       = (nonEmptyString("username") zip Config.string("password")).to[BasicAuth].widen[ConfluentLikeSchemaRegistrySecurity]
  private val registrySSLAuth         = (nonEmptyString("key") zip nonEmptyString("certificateChain")).to[SSLAuth].widen[ConfluentLikeSchemaRegistrySecurity]
  // Bearer token first, then basic auth, then SSL; no security when none is configured
  private val registrySecurity        =
    (registryBearerToken orElse registryBasicAuth orElse registrySSLAuth).withDefault(NoSecurity)

  val confluentLikeSchemaRegistry: Config[SchemaRegistry.ConfluentLike] =
    (schemaRegistryUrl zip registrySecurity.nested("security") zip properties zip ConfigUtil.ignoreUntrustedCertificate).to[SchemaRegistry.ConfluentLike]
}
