/*
 * Subtypes over Int and String for topics. Partition count and replication factor must each be at
 * least 1, so make rejects 0 and unsafe throws on it. Any String passes as a topic name.
 */
package io.alrelin.devtools.api.common.types.cluster

import io.alrelin.libs.primitives.prelude.Unsafe
import zio.prelude.{Assertion, Subtype}

object PartitionsCount extends Subtype[Int] with Unsafe[Int]:
  override inline def assertion = Assertion.greaterThanOrEqualTo(1)
type PartitionsCount = PartitionsCount.Type

object ReplicationFactor extends Subtype[Int] with Unsafe[Int]:
  override inline def assertion = Assertion.greaterThanOrEqualTo(1)
type ReplicationFactor = ReplicationFactor.Type

object TopicName extends Subtype[String] with Unsafe[String]
type TopicName = TopicName.Type
