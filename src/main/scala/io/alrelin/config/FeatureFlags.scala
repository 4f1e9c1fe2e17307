/*
 * Builds feature toggles; the layer enables kafkaSql whenever the minimal configuration defines a
 * kafkaSql value, otherwise it equals Default.
 */
package io.alrelin.config

import io.alrelin.config.input.MinimalConfiguration
import zio._

/** @param
  *   kafkaSql is true when the feature is enabled
  */
final case class FeatureFlags(kafkaSql: Boolean)
object FeatureFlags {

  val Default = FeatureFlags(kafkaSql = false)
  val All     = FeatureFlags(kafkaSql = true)

  def layer: URLayer[MinimalConfiguration, FeatureFlags] =
    // Presence alone decides: any Some value enables the flag, and None disables it.
    ZLayer.fromFunction((minimalConfiguration: MinimalConfiguration) => FeatureFlags(kafkaSql = minimalConfiguration.kafkaSql.isDefined))
}
