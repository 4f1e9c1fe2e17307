/*
 * Reads the console's startup settings (port, database, optional Kafka SQL settings and optional
 * license) and provides them as a ZIO layer. The fields are zipped into one descriptor, which the
 * layer reads once from the YAML source with environment variables behind it.
 */
package io.alrelin.config.input

import io.alrelin.config.{ToNewTypeWrapper, ZioConfigExtension}
import io.alrelin.devtools.api.common.types.common.Port
import zio.config.*
import zio.{Config, ConfigProvider, URLayer, ZIO, ZLayer}

final case class MinimalConfiguration(
    port: Port,
    database: DatabaseInputConfig,
    kafkaSql: Option[KafkaSqlConfig],
    license: Option[LicenseJwt]
)

object MinimalConfiguration {
  // "port" first, then "CONSOLE_PORT_KEY", then 9000
  private val port: Config[Port] =
    // The fallback runs only when data is missing, so a "port" value that is present but not an
    // integer fails instead of falling back.
    Config.int("port").toSubType(Port).orElseIf(_.isMissingDataOnly)(Config.int("CONSOLE_PORT_KEY").toSubType(Port).withDefault(Port(9000)))

  val config: Config[MinimalConfiguration] = {
    (port
      .zip(DatabaseInputConfig.descriptor.nested("database"))
      .zip(KafkaSqlConfig.descriptor.nested("kafka_sql").optional)
      .zip(ZioConfigExtension.nonEmptyString("license").map(LicenseJwt.apply).optional)).to[MinimalConfiguration]
  }

  // Reads from the YAML source, falling back to environment variables
  val layer: URLayer[ConsoleConfigYamlSource, MinimalConfiguration] =
    ZLayer.makeSome[ConsoleConfigYamlSource, MinimalConfiguration](
      ZLayer.fromZIO(
        for {
          source <- ZIO.serviceWith[ConsoleConfigYamlSource](_.source)
          // Environment keys use "." for nesting and "," between list items; any read error ends
          // the layer as a defect through orDie.
          c <- zio.config.read(MinimalConfiguration.config.from(source.orElse(ConfigProvider.fromEnv(".", ","))))
        } yield c
      )
    ).orDie
}
