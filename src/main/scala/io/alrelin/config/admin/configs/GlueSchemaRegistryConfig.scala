/*
 * Describes a Glue schema registry setting by zipping, in order, an optional non-empty registry
 * name, a required non-empty region and Amazon security read under "amazonSecurity" into
 * SchemaRegistry.Glue. Only the registry name may be absent.
 */
package io.alrelin.config.admin.configs

import eu.timepit.refined.types.string.NonEmptyString
import io.alrelin.core.domain.cluster.SchemaRegistry
import io.alrelin.core.domain.clusters.values.{AmazonRegion, RegistryName}
import zio.config._
import zio.config.refined.refineType

object GlueSchemaRegistryConfig {
  private val registryName = RegistryName.wrapAll(refineType[NonEmptyString]("registryName"))
  private val region       = AmazonRegion.wrapAll(refineType[NonEmptyString]("region"))

  val glueSchemaRegistry: zio.Config[SchemaRegistry.Glue] =
    (registryName.optional zip region zip AmazonSecurityConfig.amazonSecurity.nested("amazonSecurity"))
      .to[SchemaRegistry.Glue]
}
