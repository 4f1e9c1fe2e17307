/*
 * Describes how one Kafka cluster entry is read from configuration with zio-config and turned into
 * a KafkaClusterConfig. Each field has its own private descriptor, which sets its key, any default
 * and any wrapping into a domain type. The descriptor `cluster` zips these in constructor order
 * and maps the resulting tuple onto the case class. Keys that are missing become None for optional
 * fields or true for the flag fields that have defaults.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.config.admin.ConfigUtil.{ignoreUntrustedCertificate, withExtraNoCase}
import io.alrelin.config.nonEmptyString
import io.alrelin.core.domain.cluster.AmazonSecurity
import io.alrelin.core.domain.clusters.values.{BootstrapServers, ClusterId, ClusterName, ClusterSlug, Color, Icon, KafkaAccessCertPem, KafkaAccessKeyPem, KafkaClusterProperties}
import io.alrelin.consoleplus.model.KafkaFlavor
import zio.Config
import zio.config._

final case class KafkaClusterConfig(
    id: NonEmptyString,
    name: ClusterName,
    bootstrapServers: BootstrapServers,
    properties: Option[KafkaClusterProperties],
    color: Option[Color],
    icon: Option[Icon],
    schemaRegistry: Option[SchemaRegistryConfig],
    kafkaConnects: Option[Set[KafkaConnectConfig]],
    ignoreUntrustedCertificate: Boolean,
    accessCert: Option[KafkaAccessCertPem],
    accessKey: Option[KafkaAccessKeyPem],
    coreMetrics: Boolean,
    applicationMetrics: Boolean,
    analysisMetrics: Boolean,
    clusterSlug: Option[ClusterSlug],
    amazonSecurity: Option[AmazonSecurity],
    isIndexingEnabled: Boolean,
    kafkaFlavor: Option[KafkaFlavor],
    ksqlDBs: Option[Set[KsqlDBConfig]]
) {
  /**
   * Computed once from the raw id at construction, so code that uses the cluster receives a
   * ClusterId rather than the refined string.
   */
  val clusterId: ClusterId = ClusterId.from(id.value)
}

object KafkaClusterConfig {
  /**
   * Wrapping with `optional` means an absent accessCert yields None instead of failing the whole
   * cluster entry; the same holds for accessKey below.
   */
  private val kafkaAccessCert: Config[Option[KafkaAccessCertPem]] =
    nonEmptyString("accessCert").map(nes => KafkaAccessCertPem.unsafe(nes.value)).optional

  private val kafkaAccessKey: Config[Option[KafkaAccessKeyPem]] =
    nonEmptyString("accessKey").map(nes => KafkaAccessKeyPem.unsafe(nes.value)).optional

  private val clusterId: Config[NonEmptyString] = nonEmptyString("id")
  private val clusterName: Config[ClusterName.Type] = nonEmptyString("name").map(ClusterName(_))
  /**
   * The camel-case key is tried first, and the lowercase key is read only if that fails. If both
   * are missing or empty, the cluster entry fails to load.
   */
  private val bootstrapServers: Config[BootstrapServers] =
    nonEmptyString("bootstrapServers")
      // also accept the all-lowercase key
      .orElse(nonEmptyString("bootstrapservers"))
      .map(nes => BootstrapServers(nes.value))
  /**
   * Config.string accepts an empty string here, unlike the nonEmptyString keys.
   */
  private val properties: Config[KafkaClusterProperties.Type] = Config.string("properties").map(KafkaClusterProperties(_))
  private val color: Config[Color.Type] = Config.string("color").map(Color.unsafe(_))
  private val icon: Config[Icon] = nonEmptyString("icon").map(Icon(_))
  /**
   * A missing key gives true, so each metrics flag must be set to false explicitly to turn it off.
   */
  private val coreMetrics: Config[Boolean] =
    Config.boolean("coreMetrics").withDefault(true)
  private val applicationMetrics: Config[Boolean] =
    Config.boolean("applicationMetrics").withDefault(true)
  private val analysisMetrics: Config[Boolean] =
    Config.boolean("analysisMetrics").withDefault(true)
  private val clusterSlug: Config[ClusterSlug.Type] = Config.string("clusterSlug").map(ClusterSlug.unsafe)
  /**
   * Read from the key "indexing" even though the field is named isIndexingEnabled.
   */
  private val isIndexingEnabled: Config[Boolean] = Config.boolean("indexing").withDefault(true)
  /**
   * The 19 zipped descriptors must stay in the same order as the constructor fields, because `.to`
   * maps the tuple onto them by position.
   */
  val cluster: Config[KafkaClusterConfig] = (
    clusterId.zip(clusterName) zip
      bootstrapServers zip
      properties.optional zip
      color.optional zip
      icon.optional zip
      withExtraNoCase("schemaRegistry")(key => SchemaRegistryConfig.schemaRegistryConfig.nested(key)).optional zip
      withExtraNoCase("kafkaConnects")(key => Config.setOf(key, KafkaConnectConfig.kafkaConnectConfig)).optional zip
      ignoreUntrustedCertificate zip
      kafkaAccessCert zip
      kafkaAccessKey zip
      coreMetrics zip
      applicationMetrics zip
      analysisMetrics zip
      clusterSlug.optional zip
      AmazonSecurityConfig.amazonSecurity.nested("amazonSecurity").optional zip
      isIndexingEnabled zip
      KafkaFlavorConfig.kafkaFlavorConfig.nested("kafkaFlavor").optional zip
      Config.setOf("ksqlDBs", KsqlDBConfig.ksqlDBConfig).optional
  )
    .to[KafkaClusterConfig]
}
