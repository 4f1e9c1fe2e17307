package io.alrelin

import eu.timepit.refined.api.Refined
import eu.timepit.refined.collection.NonEmpty
import eu.timepit.refined.numeric.Positive
import eu.timepit.refined.string.Url
import eu.timepit.refined.types.numeric.PosInt
import eu.timepit.refined.types.string.NonEmptyString
import zio.Config
import zio.config.refined.*
import zio.prelude.Newtype

import java.time.Instant

package object config {

  val JWK_ISSUER   = "authenticator"
  val JWK_KID      = "jwk_0"

  // -----
  // Adding toNewType and toSubType on Config[T], this is similar to the toNewtype smart constructor in zio prelude newtypes
  // except that we can use it while creating the config descriptor itself
  implicit final class ToNewTypeWrapper[T](private val configDescriptor: Config[T]) {

    def toNewType: AppliedToNewTypeWrapper = new AppliedToNewTypeWrapper(configDescriptor)
    /**
     * Reuses toNewType because a zio-prelude Subtype is also a Newtype.
     */
    def toSubType: AppliedToNewTypeWrapper = toNewType

    final class AppliedToNewTypeWrapper(configDescriptor: Config[T]) {

      /**
       * Runs newType.make on each loaded value, so the config load fails rather than yielding an
       * invalid newtype. All validation errors become one InvalidData message joined by "; ", e.g.
       * "a; b".
       */
      def apply[N <: Newtype[T]](newType: N): Config[newType.Type] = configDescriptor
        .mapOrFail(
          newType
            .make(_)
            .toEitherWith(errors => Config.Error.InvalidData(message = errors.mkString("; ")))
        )
    }
  }

  final case class EnableProductMetrics(value: Boolean)

  object EnableProductMetrics:
    // Helper values to avoid having to write EnableProductMetrics(true) or EnableProductMetrics(false)
    val enabled  = EnableProductMetrics(true)
    val disabled = EnableProductMetrics(false)

    import io.alrelin.config.admin.GlobalConfig
    import zio.*

    val fromGlobalConfig: ZLayer[GlobalConfig, Throwable, EnableProductMetrics] =
      ZLayer(ZIO.service[GlobalConfig].map(_.enableProductMetrics))

  val epoch        = Instant.EPOCH

  def nonEmptyString(path: String): Config[NonEmptyString] = refine[String, NonEmpty](path)
  /**
   * Loading fails for zero or negative values.
   */
  def posInt(path: String): Config[PosInt] = refine[Int, Positive](path)

  // -----
  def url(path: String): Config[String Refined Url] = refine[String, Url](path)

  implicit final class ConfigDescriptorExtension[T](private val configDescriptor: Config[T]) extends AnyVal {
    /**
     * Returns the same descriptor with no mapping; this compiles because Config is covariant.
     */
    def widen[U >: T]: Config[U] = configDescriptor
  }
}
