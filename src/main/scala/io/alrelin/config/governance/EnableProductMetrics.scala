/*
 * A two-valued flag for product metrics, with no parsing of its own.
 */
package io.alrelin.config.governance

sealed trait EnableProductMetrics

object EnableProductMetrics {
  object Enabled  extends EnableProductMetrics
  object Disabled extends EnableProductMetrics
}
