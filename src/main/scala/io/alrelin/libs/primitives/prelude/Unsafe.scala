package io.alrelin.libs.primitives.prelude

import zio.prelude.Newtype

/** Adds unsafe to a newtype: the value goes through make, and a broken rule throws. */
trait Unsafe[A]:
  self: Newtype[A] =>
  def unsafe(value: A): Type =
    make(value).fold(errors => throw new IllegalArgumentException(errors.mkString("; ")), identity)
