/*
 * Wraps a value so that its toString, and so printing it, gives five asterisks instead of the
 * value.
 */
package io.alrelin.primitives.types

final case class Secret[A](value: A):
  override def toString: String = "*****"
