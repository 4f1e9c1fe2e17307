/*
 * Loads Environment and ApiEnv from a map holding only ENV and checks which names each accepts.
 */
package io.alrelin.config

import io.alrelin.config.governance.ApiEnv
import org.junit.runner.RunWith
import zio.*
import zio.test.*
import zio.test.Assertion.*
import zio.test.junit.ZTestJUnitRunner

@RunWith(classOf[ZTestJUnitRunner])
class EnvironmentSpec extends ZIOSpecDefault:
  /**
   * The provider holds only ENV, so a descriptor must read that exact key. A bad value makes load
   * fail, not die, which the exits below check.
   */
  private def load[A](descriptor: Config[A], value: String) =
    ConfigProvider.fromMap(Map("ENV" -> value)).load(descriptor)

  def spec = suite("ENV")(
    test("Environment matches names in any case; blank and unknown names fail") {
      for
        staging <- load(Environment.config("ENV"), "STAGING")
        test    <- load(Environment.config("ENV"), "test")
        blank   <- load(Environment.config("ENV"), "").exit
        unknown <- load(Environment.config("ENV"), "qa").exit
      yield assertTrue(staging == Environment.Staging, test == Environment.Test) &&
        assert(blank)(fails(anything)) && assert(unknown)(fails(anything))
    },
    test("ApiEnv takes dev, ci, staging, prod and production in any case; blank and unknown names fail") {
      for
        // Dev and ci both load as ApiEnv.Dev, and prod and Production both load as Production.
        names   <- ZIO.foreach(List("Dev", "ci", "STAGING", "prod", "Production"))(load(ApiEnv.descriptor, _))
        // A single space counts as blank here and fails with "can't be empty". Environment is
        // checked only with an empty string.
        blank   <- load(ApiEnv.descriptor, " ").exit
        unknown <- load(ApiEnv.descriptor, "qa").exit
      yield assertTrue(names == List(ApiEnv.Dev, ApiEnv.Dev, ApiEnv.Staging, ApiEnv.Production, ApiEnv.Production)) &&
        assert(blank)(fails(hasField("message", (_: Config.Error).getMessage, containsString("can't be empty")))) &&
        assert(unknown)(fails(anything))
    }
  )
