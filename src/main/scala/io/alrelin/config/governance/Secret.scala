/*
 * Holds a string value, but toString shows only asterisks, which hides it when printed.
 */
package io.alrelin.config.governance

final case class Secret(value: String) {
  override def toString: String = "*****"
}
