/*
 * Reads a schema registry from configuration and gives it an id for a given cluster.
 */
package io.alrelin.config.admin.configs

import io.alrelin.core.domain.clusters.values.ClusterId
import io.alrelin.config.ConfigDescriptorExtension
import io.alrelin.core.domain.cluster.SchemaRegistry
import io.alrelin.core.domain.cluster.SchemaRegistryWithId
import io.alrelin.core.domain.cluster.SchemaRegistryWithId.SchemaRegistryId
import zio.config.*

final case class SchemaRegistryConfig(schemaRegistry: SchemaRegistry):
  /**
   * The id is derived from the cluster id, not read from configuration.
   */
  def toCore(clusterId: ClusterId): SchemaRegistryWithId =
    SchemaRegistryWithId(SchemaRegistryId.fromClusterId(clusterId), schemaRegistry)

object SchemaRegistryConfig:
  /**
   * Tries the Confluent-like descriptor first and falls back to Glue if it fails; both are widened
   * to SchemaRegistry so orElse can combine them.
   */
  val schemaRegistryConfig = {
    ConfluentLikeSchemaRegistryConfig.confluentLikeSchemaRegistry
      .widen[SchemaRegistry]
      .orElse(GlueSchemaRegistryConfig.glueSchemaRegistry.widen[SchemaRegistry])
  }.to[SchemaRegistryConfig]
