/*
 * make accepts only values from 1 to 65535, both ends included.
 */
package io.alrelin.devtools.api.common.types.common

import zio.prelude.{Assertion, Subtype}

object Port extends Subtype[Int]:
  override inline def assertion = Assertion.between(1, 65535)
type Port = Port.Type
