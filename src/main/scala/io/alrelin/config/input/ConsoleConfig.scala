/*
 * Defines the console's configuration tree as typed case classes and describes how zio-config
 * reads each one. Every companion `descriptor` zips its key readers in the same order as the
 * constructor parameters, so `.to[...]` fills the fields by position. `ConsoleConfig.descriptor`
 * nests the other descriptors under their keys. `ConsoleConfig.layer` reads that descriptor from
 * the YAML-file source, falling back to the self-init source. Keys with `withDefault` take the
 * default when absent, and `optional` sections become None.
 */
package io.alrelin.config.input

import eu.timepit.refined.refineV
import io.alrelin.config.*
import io.alrelin.config.admin.configs.{*, given}
import io.alrelin.core.domain.values.Email
import io.alrelin.core.service.password.UnsecurePassword
import io.alrelin.libs.primitives.prelude.types.NonEmptyString
import sttp.model.Uri
import zio.*
import zio.config.*
import eu.timepit.refined.numeric.Positive
import eu.timepit.refined.types.numeric.PosInt

import java.nio.file.Path
import java.util.UUID

/**
 * Root configuration object that the whole console is started with; every field is filled by
 * `descriptor` in declaration order.
 */
final case class ConsoleConfig(
  organization: NonEmptyString,
  clusters: List[KafkaClusterConfig],
  monitoring: Option[MonitoringConfig],
  admin: Option[UserConfig],
  auth: Option[AuthConfig],
  sso: Option[SsoConfig],
  license: Option[LicenseJwt],
  auditLogPublisher: Option[AuditLogEventPublisherConfig],
  m2mIssuer: NonEmptyString,
  kafkaClustersEncryptionSecret: NonEmptyString,
  fingerprint: UUID,
  platform: PlatformConfig,
  signPubKey: String,
  signPrivateKey: String,
  enableProductMetrics: Boolean,
  indexerConfig: IndexerConfig,
  pluginsDir: Path,
  kafkaAdminConfig: KafkaAdminConfig
)

object ConsoleConfig:
  /**
   * Reordering either this zip chain or the constructor parameters shifts values into the wrong
   * fields, or fails to compile where types differ. `IndexerConfig.descriptor` is not nested, so
   * its five task sections are read at the top level. A `fingerprint.uuid` that `UUID.fromString`
   * rejects fails the whole read. The plugins default is a string that still passes through
   * `Path.of`.
   */
  def descriptor: Config[ConsoleConfig] = (
    ZioConfigExtension.nonEmptyString("name").nested("organization").withDefault(NonEmptyString("Alrelin"))
      /**/ zip Config.listOf("clusters", KafkaClusterConfig.cluster).withDefault(Nil)
      /**/ zip MonitoringConfig.descriptor.nested("monitoring").optional
      /**/ zip UserConfig.descriptor.nested("admin").optional
      /**/ zip AuthConfig.descriptor.nested("auth").optional
      /**/ zip SsoConfig.descriptor.nested("sso").optional
      /**/ zip ZioConfigExtension.nonEmptyString("license").map(LicenseJwt.apply).optional
      /**/ zip AuditLogEventPublisherConfig.descriptor.nested("audit_log_publisher").optional
      /**/ zip ZioConfigExtension.nonEmptyString("m2m_issuer")
      /**/ zip ZioConfigExtension.nonEmptyString("secret").nested("shared_clusters_encryption_secret")
      /**/ zip Config.string("uuid").nested("fingerprint").mapAttempt(UUID.fromString)
      /**/ zip PlatformConfig.descriptor.nested("platform")
      /**/ zip Config.string("sign_pub_key")
      /**/ zip Config.string("sign_private_key")
      /**/ zip Config.boolean("enable_product_metrics")
      /**/ zip IndexerConfig.descriptor
      /**/ zip Config.string("dir").nested("plugins").withDefault("/opt/alrelin/plugins").mapAttempt(Path.of(_))
      /**/ zip KafkaAdminConfig.descriptor.nested("kafka_admin")
  ).to[ConsoleConfig]

  /**
   * The message renders the path in absolute form, so a relative path shows where it was resolved
   * from.
   */
  final case class ConfigurationFileNotFound(path: Path)
    extends RuntimeException(s"Configuration file not found in path ${path.toAbsolutePath}")

  /**
   * Combines both sources with `orElse` so the YAML file takes precedence. `orDie` turns any read
   * error into a defect, which is why the layer's error type is `Nothing`.
   */
  val layer: URLayer[ConsoleConfigYamlSource & ConfigFromSelfInit, ConsoleConfig] = ZLayer
    .makeSome[ConsoleConfigYamlSource & ConfigFromSelfInit, ConsoleConfig](
      ZLayer.fromZIO(
        for
          sourceFromYamlFile <- ZIO.serviceWith[ConsoleConfigYamlSource](_.source)
          sourceFromSelfInit <- ZIO.serviceWith[ConfigFromSelfInit](_.toConfigSource)
          source              = sourceFromYamlFile.orElse(sourceFromSelfInit)
          config             <- read(ConsoleConfig.descriptor.from(source))
        yield config
      )
    )
    .orDie // If we cannot load configuration, crash server
end ConsoleConfig

/**
 * Endpoints and the refresh interval for the optional `monitoring` section.
 */
final case class MonitoringConfig(
  cortexUrl: Uri,
  alertManagerUrl: Uri,
  callbackUrl: Uri,
  notificationsCallbackUrl: Uri,
  clustersRefreshInterval: Long
)

object MonitoringConfig:
  /**
   * Only `cortex_url` has a default, so the other three URLs and the interval must be present
   * whenever the section exists.
   */
  def descriptor: Config[MonitoringConfig] = (
    ZioConfigExtension
      .sttpUri("cortex_url")
      .withDefault(Uri.unsafeParse("http://localhost:8081"))
      /**/ zip ZioConfigExtension.sttpUri("alert_manager_url")
      /**/ zip ZioConfigExtension.sttpUri("callback_url")
      /**/ zip ZioConfigExtension.sttpUri("notifications_callback_url")
      /**/ zip Config.long("clusters_refresh_interval")
  ).to[MonitoringConfig]

final case class DatabaseInputConfig(
  host: String,
  port: Int,
  database: String,
  username: String,
  password: Option[String],
  sslRootCert: Option[String],
  options: Map[String, String]
)

object DatabaseInputConfig:
  /**
   * A missing `password` or `ssl_root_cert` becomes None, and a missing `options` table becomes an
   * empty map.
   */
  def descriptor: Config[DatabaseInputConfig] = (
    Config.string("host") /**/ zip
      Config.int("port") /**/ zip
      Config.string("database") /**/ zip
      Config.string("username") /**/ zip
      Config.string("password").optional /**/ zip
      Config.string("ssl_root_cert").optional /**/ zip
      Config.table("options", Config.string).withDefault(Map.empty)
  ).to[DatabaseInputConfig]

final case class UserConfig(email: Email, password: UnsecurePassword)

object UserConfig:
  /**
   * The password must be a non-empty string before it is wrapped by `UnsecurePassword.from`.
   */
  def descriptor: Config[UserConfig] = (
    ZioConfigExtension.email("email") /**/ zip
      ZioConfigExtension.nonEmptyString("password").map(UnsecurePassword.from)
  ).to[UserConfig]

final case class AuthConfig(
  localUsers: List[UserConfig],
  idleTimeoutSecs: Option[Long],
  sessionLifetimeSecs: Long,
  oidcEnableForceLogout: Boolean
)

object AuthConfig:
  /**
   * These keys use hyphens, unlike the snake_case keys in `ConsoleConfig`. `local-users` and
   * `session-lifetime` have no default, so an `auth` section without them fails to read.
   * `oidc-enable-force-logout` falls back to false.
   */
  def descriptor: Config[AuthConfig] = (
    Config.listOf("local-users", UserConfig.descriptor) /**/ zip
      Config.long("idle-timeout").optional /**/ zip
      Config.long("session-lifetime") /**/ zip
      Config.boolean("oidc-enable-force-logout").withDefault(false)
  ).to[AuthConfig]

/**
 * The constructor defaults for the last three fields match the descriptor defaults, so code-built
 * and file-read values agree.
 */
final case class LdapConfig(
  name: String,
  server: String,
  managerDn: String,
  managerPassword: String,
  searchSubtree: Boolean,
  searchBase: String,
  searchFilter: String,
  searchAttributes: List[String],
  groupsEnabled: Boolean,
  groupsSubtree: Boolean,
  groupsBase: String,
  groupsFilter: String,
  groupsFilterAttribute: String = "dn",
  groupsAttribute: String = "cn",
  properties: Map[String, String] = Map.empty
)

object LdapConfig:
  /**
   * Only `search-attributes`, the two group attribute names and `properties` may be omitted. For
   * example, a missing `groups-attribute` yields "cn".
   */
  def descriptor: Config[LdapConfig] = (
    Config.string("name") /**/ zip
      Config.string("server") /**/ zip
      Config.string("manager-dn") /**/ zip
      Config.string("manager-password") /**/ zip
      Config.boolean("search-subtree") /**/ zip
      Config.string("search-base") /**/ zip
      Config.string("search-filter") /**/ zip
      Config.listOf("search-attributes", Config.string).withDefault(Nil) /**/ zip
      Config.boolean("groups-enabled") /**/ zip
      Config.boolean("groups-subtree") /**/ zip
      Config.string("groups-base") /**/ zip
      Config.string("groups-filter") /**/ zip
      Config.string("groups-filter-attribute").withDefault("dn") /**/ zip
      Config.string("groups-attribute").withDefault("cn") /**/ zip
      Config.table("properties", Config.string).withDefault(Map.empty)
  ).to[LdapConfig]

final case class OpenIdConfig(issuer: String, metadataDocument: Option[String])

object OpenIdConfig:
  /**
   * The issuer is required, and `metadata-document` becomes None when absent.
   */
  def descriptor: Config[OpenIdConfig] = (Config.string("issuer") zip Config.string("metadata-document").optional)
    .to[OpenIdConfig]

final case class Oauth2Config(
  name: String,
  clientId: String,
  clientSecret: String,
  openid: Option[OpenIdConfig] = None,
  scopes: List[String] = Nil,
  groupsClaim: String = "roles",
  usernameClaim: String = "email",
  allowUnsignedIdTokens: Boolean = false,
  preferredJwsAlgorithm: Option[String] = None
)

object Oauth2Config:
  /**
   * Every `withDefault` here repeats the matching constructor default. For example, an entry
   * without `username-claim` reads as "email", as `Oauth2Config("n","id","s")` would.
   */
  def descriptor: Config[Oauth2Config] = (
    Config.string("name") /**/ zip
      Config.string("client-id") /**/ zip
      Config.string("client-secret") /**/ zip
      OpenIdConfig.descriptor.nested("openid").optional /**/ zip
      Config.listOf("scopes", Config.string).withDefault(Nil) /**/ zip
      Config.string("groups-claim").withDefault("roles") /**/ zip
      Config.string("username-claim").withDefault("email") /**/ zip
      Config.boolean("allow-unsigned-id-tokens").withDefault(false) /**/ zip
      Config.string("preferred-jws-algorithm").optional
  ).to[Oauth2Config]

final case class SsoConfig(
  ldap: List[LdapConfig],
  oauth2: List[Oauth2Config],
  ignoreUntrustedCertificate: Boolean,
  trustedCertificates: Option[String],
  enableOauth2Logout: Boolean
)

object SsoConfig:
  /**
   * `ldap` has no default while `oauth2` defaults to empty, so an `sso` section must list `ldap`.
   * The key `oauth2-logout` feeds `enableOauth2Logout` and defaults to true.
   */
  def descriptor: Config[SsoConfig] = (
    Config.listOf("ldap", LdapConfig.descriptor) /**/ zip
      Config.listOf("oauth2", Oauth2Config.descriptor).withDefault(List.empty) /**/ zip
      Config.boolean("ignore-untrusted-certificate").withDefault(false) /**/ zip
      Config.string("trusted-certificates").optional /**/ zip
      Config.boolean("oauth2-logout").withDefault(true)
  ).to[SsoConfig]

final case class HttpsConfig(cert: Path, key: Path, keyPassword: Option[String])

object HttpsConfig:
  /**
   * Reads `cert.path`, `key.path` and `key.password`. Both paths are required once `https` is
   * present, and only the key password may be missing.
   */
  def descriptor: Config[HttpsConfig] = (
    Config
      .string("path")
      .nested("cert")
      .map(Path.of(_)) /**/ zip
      Config.string("path").nested("key").map(Path.of(_)) /**/ zip
      Config.string("password").nested("key").optional.withDefault(None)
  ).to[HttpsConfig]
final case class PlatformConfig(
  external: Option[Uri],
  https: Option[HttpsConfig],
  dns: List[String],
  frontendFiles: Path
)

object PlatformConfig:
  /**
   * `frontend_files` is mapped before the default is applied, so the fallback is already a `Path`
   * (/var/www).
   */
  def descriptor: Config[PlatformConfig] = (
    ZioConfigExtension
      .sttpUri("url")
      .nested("external")
      .optional /**/ zip
      HttpsConfig.descriptor.nested("https").optional /**/ zip
      Config.listOf("dns", Config.string).withDefault(Nil) /**/ zip
      Config.string("frontend_files").map(Path.of(_)).withDefault(Path.of("/var/www"))
  ).to[PlatformConfig]

/**
 * Wraps the raw `license` string, which must be non-empty when present.
 */
final case class LicenseJwt(value: NonEmptyString)

/**
 * Scheduling settings shared by each background indexer task.
 */
final case class TaskConfig(frequency: Long, clusterParallelism: Int, indexerTimeout: Long)

object TaskConfig:
  /**
   * These keys are camelCase. With none set, a task reads as frequency 30, parallelism 1 and
   * timeout 300.
   */
  def descriptor: Config[TaskConfig] = (
    Config.long("frequency").withDefault(30L) /**/ zip
      Config.int("clusterParallelism").withDefault(1) /**/ zip
      Config.long("indexerTimeout").withDefault(300L)
  ).to[TaskConfig]

final case class IndexerConfig(
  lagExporter: TaskConfig,
  metadataIndexer: TaskConfig,
  monitoringConfig: TaskConfig,
  connectIndexer: TaskConfig,
  registryIndexer: TaskConfig
)

object IndexerConfig:
  /**
   * The same task reader is used under five different keys, one for each field.
   */
  def descriptor: Config[IndexerConfig] = (
    TaskConfig.descriptor.nested("lag_exporter") zip
      TaskConfig.descriptor.nested("metadata_indexer") zip
      TaskConfig.descriptor.nested("monitoring_config") zip
      TaskConfig.descriptor.nested("connect_indexer") zip
      TaskConfig.descriptor.nested("registry_indexer")
  ).to[IndexerConfig]

/**
 * Batch and size limits for Kafka admin calls. The refined `PosInt` type rejects zero and negative
 * values at read time.
 */
final case class KafkaAdminConfig(
  listConsumerGroupOffsetsBatchSize: PosInt,
  batchParallelSize: PosInt,
  recordSizeLimitInBytes: PosInt
)
object KafkaAdminConfig:
  /**
   * `posInt` comes from the imported `admin.configs` givens. The record limit key
   * `record_size_limit` feeds `recordSizeLimitInBytes`, and its default is 102400 bytes, which is
   * 100 × 1024.
   */
  def descriptor: Config[KafkaAdminConfig] = (
    posInt("list_consumer_group_offsets_batch_size").withDefault(
      refineV[Positive](100).toOption.get // Safe - this is a constant
    ) zip
      posInt("batch_parallel_size").withDefault(refineV[Positive](5).toOption.get) zip
      posInt("record_size_limit").withDefault(refineV[Positive](102400).toOption.get)
  ).to[KafkaAdminConfig]
