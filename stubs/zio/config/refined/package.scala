// Stand-in for zio-config-refined, which the registry does not serve: only the members this module
// calls. The base value is read with zio-config-magnolia's DeriveConfig and refined with refined.
package zio.config

import eu.timepit.refined.api.{RefinedType, Refined, Validate}
import zio.config.magnolia.DeriveConfig
import zio.{Chunk, Config}

package object refined:
  def refine[A, P](path: String)(using DeriveConfig[A], Validate[A, P]): Config[A Refined P] =
    refineType[A Refined P](path)

  def refineType[R](path: String)(using refinedType: RefinedType[R])(using base: DeriveConfig[refinedType.T]): Config[R] =
    base.desc.nested(path).mapOrFail(refinedType.refine(_).left.map(Config.Error.InvalidData(Chunk.empty, _)))
