/*
 * Reads the audit-log event publisher settings with zio-config: string keys "cluster" and
 * "topicName", plus a nested "topicConfig" block holding integer keys "partition" and
 * "replicationFactor". If that block is absent, the outer descriptor falls back to the topic
 * defaults. Each raw value is wrapped by its type's unsafe constructor after it is read.
 */
package io.alrelin.config.admin.configs

import io.alrelin.core.domain.clusters.values.ClusterSlug
import io.alrelin.devtools.api.common.types.cluster.{PartitionsCount, ReplicationFactor, TopicName}
import zio.Config
import zio.config.*

final case class AuditLogEventPublisherConfig(
    cluster: ClusterSlug,
    topicName: TopicName,
    topicConfig: AuditLogEventPublisherTopicConfig
)

object AuditLogEventPublisherConfig:
  private val clusterSlug: Config[ClusterSlug.Type] = Config.string("cluster").map(ClusterSlug.unsafe)
  private val topicName: Config[TopicName.Type]     = Config.string("topicName").map(TopicName.unsafe)
  /**
   * The zip order must match the case-class field order, because the derived tuple is mapped onto
   * the fields by position.
   */
  val descriptor: Config[AuditLogEventPublisherConfig] =
    (clusterSlug
      .zip(topicName)
      .zip(AuditLogEventPublisherTopicConfig.descriptor.nested("topicConfig").withDefault(AuditLogEventPublisherTopicConfig.default))).to[AuditLogEventPublisherConfig]

final case class AuditLogEventPublisherTopicConfig(
    partition: PartitionsCount,
    replicationFactor: ReplicationFactor
)

object AuditLogEventPublisherTopicConfig:
  /**
   * The outer descriptor uses this as its fallback when "topicConfig" is missing.
   */
  val default: AuditLogEventPublisherTopicConfig = AuditLogEventPublisherTopicConfig(PartitionsCount(1), ReplicationFactor(1))
  private val partitionCount                     = Config.int("partition").map(PartitionsCount.unsafe)
  private val replicationFactor                  = Config.int("replicationFactor").map(ReplicationFactor.unsafe)
  val descriptor: Config[AuditLogEventPublisherTopicConfig] =
    // This yields the tuple (partition, replicationFactor), which fills the fields in that order.
    partitionCount.zip(replicationFactor).to[AuditLogEventPublisherTopicConfig]
