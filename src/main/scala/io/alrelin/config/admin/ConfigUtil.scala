/*
 * Adds a refined extension to zio Config descriptors and a lower-case key fallback helper, which
 * together read the certificate-ignore flag.
 */
package io.alrelin.config.admin

import eu.timepit.refined.api.{Refined, Validate}, eu.timepit.refined.refineV
import zio.{Chunk, Config}
import zio.Config.Error

object ConfigUtil {
  final implicit class ToRefinedTypeWrapper[T](private val configDescriptor: Config[T]) extends AnyVal {
    def refined[P](implicit v: Validate[T, P]): Config[T Refined P] =
      // Validation failures from refineV become InvalidData errors with an empty path, so the
      // error does not name the failing key.
      configDescriptor.mapOrFail(refineV[P](_).left.map(error => Error.InvalidData(Chunk.empty, error)))
  }

  // Falls back to the lower-cased key when the given one is not found
  def withExtraNoCase[A](path: String)(f: String => Config[A]): Config[A] = {
    f(path).orElse(f(path.toLowerCase))
  }
  /**
   * Tries the exact key, then its lower-cased form, and defaults to false when neither is present.
   */
  val ignoreUntrustedCertificate: Config[Boolean] =
    withExtraNoCase("ignoreUntrustedCertificate")(path =>
      Config.boolean(path)
    ).withDefault(false)
}
