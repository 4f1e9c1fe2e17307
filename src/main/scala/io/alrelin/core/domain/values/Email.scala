package io.alrelin.core.domain.values

import zio.prelude.{Assertion, Subtype}

/** A local part and a domain around one @. */
object Email extends Subtype[String]:
  override inline def assertion = Assertion.matches("[^@]+@[^@]+")
type Email = Email.Type
