/*
 * A String subtype whose make rejects only the empty string, so a blank " " still passes.
 */
package io.alrelin.libs.primitives.prelude.types

import zio.prelude.{Assertion, Subtype}

object NonEmptyString extends Subtype[String]:
  override inline def assertion = !Assertion.isEmptyString
type NonEmptyString = NonEmptyString.Type
