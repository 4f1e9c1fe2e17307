package io.alrelin.config.input

import io.alrelin.config.ZioConfigExtension.nonEmptyString
import io.alrelin.libs.primitives.prelude.types.NonEmptyString
import zio.config.*
import zio.Config

/** @param commitOffsetEveryInSec
  *   How frequently the consumers commit their offset in seconds
  * @param cleanExpiredRecordEveryInHour
  *   How frequently a TTL test is ran in hours
  * @param refreshTopicConfigurationEveryInSec
  *   How frequently the compactor reloads the configuration of the topic. In seconds
  */
case class KafkaSqlConfig(
    database: DatabaseInputConfig,
    commitOffsetEveryInSec: Long,
    cleanExpiredRecordEveryInHour: Long,
    refreshTopicConfigurationEveryInSec: Long,
    consumerGroupId: NonEmptyString
)

object KafkaSqlConfig:
  val DefaultCommitOffsetEveryInSec: Long            = 30L
  /**
   * Counted in hours, unlike the two intervals in seconds.
   */
  val DefaultCleanExpiredRecordEveryInHour: Long     = 1
  val DefaultRefreshTopicConfigurationEveryInSec     = 30L
  val DefaultConsumerGroupId: NonEmptyString         = NonEmptyString("alrelin-sql")

  /**
   * The zip order must follow the constructor's parameter order, since the tuple maps onto fields
   * by position. A missing "database" section fails loading; the other keys fall back to the
   * defaults above.
   */
  val descriptor: Config[KafkaSqlConfig] = (
    DatabaseInputConfig.descriptor.nested("database")
      `zip` Config.long("commit_offset_every_in_sec").withDefault(DefaultCommitOffsetEveryInSec)
      `zip` Config.long("clean_expired_record_every_in_hour").withDefault(DefaultCleanExpiredRecordEveryInHour)
      `zip` Config.long("refresh_topic_configuration_every_in_sec").withDefault(DefaultRefreshTopicConfigurationEveryInSec)
      `zip` nonEmptyString("consumer_group_id").withDefault(DefaultConsumerGroupId)
  ).to[KafkaSqlConfig]
