/*
 * Checks the layers that read the console YAML. ConsoleConfigYamlSource needs CONSOLE_CONFIG_FILE
 * to name an existing file. MinimalConfiguration and FeatureFlags read port, database and
 * kafka_sql, and SharedDBConfig adds a pool size from the environment. Then come the per-schema
 * database configs built from SharedDBConfig. Each case writes a temporary file with
 * useConfigFile, which sets the variable in TestSystem, and only then builds the layers with
 * provide, so the file is in place before the layer reads it.
 */
package io.alrelin.config

import io.alrelin.config.TestConfigFiles.useConfigFile
import io.alrelin.config.input.*
import io.alrelin.libs.primitives.prelude.types.NonEmptyString
import org.junit.runner.RunWith
import zio.*
import zio.test.*
import zio.test.Assertion.*
import zio.test.junit.ZTestJUnitRunner

import java.nio.file.Path

@RunWith(classOf[ZTestJUnitRunner])
class ConfigLayersSpec extends ZIOSpecDefault:
  /**
   * The value databaseYaml must load into. The trailing None, None and empty map are what the
   * loader gives for keys the YAML leaves out.
   */
  private val database = DatabaseInputConfig("db", 5432, "console", "admin", None, None, Map.empty)
  private val databaseYaml = "database:\n  host: db\n  port: 5432\n  database: console\n  username: admin\n"

  /**
   * Appends the case's keys after the database section, writes the file, and builds both services
   * from one read of it. The result is a (MinimalConfiguration, FeatureFlags) pair.
   */
  private def minimal(yaml: String) =
    useConfigFile(databaseYaml + yaml) *>
      ZIO.service[MinimalConfiguration].zip(ZIO.service[FeatureFlags])
        .provide(ConsoleConfigYamlSource.layer, MinimalConfiguration.layer, FeatureFlags.layer)

  def spec = suite("config layers")(
    suite("ConsoleConfigYamlSource")(
      test("dies when CONSOLE_CONFIG_FILE is unset, or names no file") {
        for
          // Built before any variable is set, so the layer dies with IllegalArgumentException
          // instead of failing. The second build names a file that does not exist, and its death
          // message holds the absolute path.
          unset   <- ConsoleConfigYamlSource.layer.build.exit
          _       <- TestSystem.putEnv("CONSOLE_CONFIG_FILE", "missing.yaml")
          missing <- ConsoleConfigYamlSource.layer.build.exit
        yield assert(unset)(dies(isSubtype[IllegalArgumentException](anything))) &&
          assert(missing)(dies(hasMessage(equalTo(s"Configuration file not found in path ${Path.of("missing.yaml").toAbsolutePath}"))))
      }
    ),
    suite("MinimalConfiguration and FeatureFlags")(
      test("port comes from port, then CONSOLE_PORT_KEY, then 9000, and an invalid one fails") {
        for
          fromPort    <- minimal("port: 8080\nCONSOLE_PORT_KEY: 8081\n")
          fromKey     <- minimal("CONSOLE_PORT_KEY: 8081\n")
          // With neither key the port is 9000, and port 0 makes the layer die.
          fromDefault <- minimal("")
          invalid     <- minimal("port: 0\n").exit
        yield assertTrue(fromPort._1.port == 8080, fromKey._1.port == 8081, fromDefault._1.port == 9000) &&
          assert(invalid)(dies(anything))
      },
      test("kafka_sql is optional, takes its defaults, and its presence turns the feature on") {
        for
          without <- minimal("")
          // Gives only the four database keys of kafka_sql. The rest default to 30, 1, 30 and
          // alrelin-sql, and any kafka_sql section switches FeatureFlags from Default to All.
          withSql <- minimal("kafka_sql:\n  database:\n    host: sql\n    port: 5433\n    database: sql\n    username: sql\n")
        yield assertTrue(
          without._1.database == database,
          without._1.kafkaSql.isEmpty,
          without._2 == FeatureFlags.Default,
          withSql._1.kafkaSql.contains(
            KafkaSqlConfig(DatabaseInputConfig("sql", 5433, "sql", "sql", None, None, Map.empty), 30, 1, 30, NonEmptyString("alrelin-sql"))
          ),
          withSql._2 == FeatureFlags.All
        )
      }
    ),
    suite("database settings")(
      test("SharedDBConfig takes the database section and ADMIN_API_DB_POOL_SIZE when it is a number") {
        // This is a description, not a result: each use below rebuilds the layers, so each rereads
        // ADMIN_API_DB_POOL_SIZE as it is at that moment.
        val sharedDBConfig = ZIO.serviceWith[SharedDBConfig](_.dbConfig)
          .provide(ConsoleConfigYamlSource.layer, MinimalConfiguration.layer, SharedDBConfig.layer)
        for
          _          <- useConfigFile(databaseYaml)
          unset      <- sharedDBConfig
          _          <- TestSystem.putEnv("ADMIN_API_DB_POOL_SIZE", "many")
          // "many" is no number, so the pool size is None, as if unset. "12" gives Some(12).
          notANumber <- sharedDBConfig
          _          <- TestSystem.putEnv("ADMIN_API_DB_POOL_SIZE", "12")
          set        <- sharedDBConfig
        yield assertTrue(unset == DbConfig(database, None), notANumber == DbConfig(database, None), set == DbConfig(database, Some(12)))
      },
      test("each schema config reuses SharedDBConfig with its own schema, folder and target") {
        // The shared config is given directly with ZLayer.succeed, so no file is read. Each
        // derived config must hold this same value beside its schema, a true flag, its migration
        // folder and latest. SelfInitDBConfig puts its folder before its schema and has no flag.
        val shared = SharedDBConfig(DbConfig(database, None))
        (for
          admin       <- ZIO.service[AdminDBConfig]
          auditLog    <- ZIO.service[AuditLogDBConfig]
          console     <- ZIO.service[ConsoleDBConfig]
          datamasking <- ZIO.service[DatamaskingDBConfig]
          governance  <- ZIO.service[GovernanceMetadataDbConfig]
          monitoring  <- ZIO.service[MonitoringDbConfig]
          permissions <- ZIO.service[PermissionsDBConfig]
          taas        <- ZIO.service[TaasDbConfig]
          selfInit    <- ZIO.service[SelfInitDBConfig]
        yield assertTrue(
          admin == AdminDBConfig(shared, "cdk_admin", true, "db/migration/admin", "latest"),
          auditLog == AuditLogDBConfig(shared, "cdk_auditlog", true, "db/migration/auditlog", "latest"),
          console == ConsoleDBConfig(shared, "cdk_console", true, "db/migration/console", "latest"),
          datamasking == DatamaskingDBConfig(shared, "cdk_datamasking", true, "db/datamasking/migration", "latest"),
          governance == GovernanceMetadataDbConfig(shared, "cdk_governance_metadata", true, "db/metadata/migration", "latest"),
          monitoring == MonitoringDbConfig(shared, "cdk_monitoring", true, "db/monitoring/migration", "latest"),
          permissions == PermissionsDBConfig(shared, "cdk_permissions", true, "db/migration/permission", "latest"),
          taas == TaasDbConfig(shared, "cdk_governance_access", true, "db/access/migration", "latest"),
          selfInit == SelfInitDBConfig(shared, "db/migration/selfinit", "cdk_init", "latest")
        )).provide(
          ZLayer.succeed(shared),
          AdminDBConfig.fromSharedDBConfig,
          AuditLogDBConfig.fromSharedDBConfig,
          ConsoleDBConfig.fromSharedDBConfig,
          DatamaskingDBConfig.fromSharedDBConfig,
          GovernanceMetadataDbConfig.fromSharedDBConfig,
          MonitoringDbConfig.fromSharedDBConfig,
          PermissionsDBConfig.fromSharedDBConfig,
          TaasDbConfig.fromSharedDBConfig,
          SelfInitDBConfig.fromYaml
        )
      }
    )
  )
