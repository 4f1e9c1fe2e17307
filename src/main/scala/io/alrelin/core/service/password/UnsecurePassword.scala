/*
 * Holds a password as plain text. from wraps it without any check.
 */
package io.alrelin.core.service.password

final case class UnsecurePassword(value: String)

object UnsecurePassword:
  def from(value: String): UnsecurePassword = UnsecurePassword(value)
