/*
 * Adds zio Config descriptors that read a path as an sttp Uri, an email or a non-empty string, and
 * lets any descriptor be narrowed to a zio-prelude newtype. toNewType and toSubType return the
 * same wrapper, whose apply fails loading with InvalidData when the newtype rejects the value.
 */
package io.alrelin.config

import io.alrelin.core.domain.values.Email
import io.alrelin.libs.primitives.prelude.types.NonEmptyString
import sttp.model.Uri
import zio.Chunk
import zio.Config
import zio.prelude.Newtype

object ZioConfigExtension:
  def sttpUri(path: String): Config[Uri] =
    Config.uri(path).map(uri => Uri(uri))

  def nonEmptyStringWithoutNewLine(path: String): Config[NonEmptyString] =
    // Trimming runs before validation, so the check sees the value without leading or trailing
    // whitespace or newlines.
    Config.string(path).map(_.trim).toSubType(NonEmptyString)

  def nonEmptyString(path: String): Config[NonEmptyString] =
    Config.string(path).toSubType(NonEmptyString)

  def email(path: String): Config[Email] =
    Config.string(path).toSubType(Email)

  extension [T](configDescriptor: Config[T])
    def toNewType: AppliedToNewTypeWrapper[T] = new AppliedToNewTypeWrapper[T](configDescriptor)
  extension [T](configDescriptor: Config[T])
    def toSubType: AppliedToNewTypeWrapper[T] = configDescriptor.toNewType

  final class AppliedToNewTypeWrapper[T](configDescriptor: Config[T]) {
    // Validates the value through the newtype's smart constructor, joining all errors into one message
    def apply[N <: Newtype[T]](newType: N): Config[newType.Type] =
      configDescriptor.mapOrFail(newType.make(_).toEitherWith(e => Config.Error.InvalidData(Chunk.empty, e.mkString("; "))))
  }
