/*
 * Checks how the console YAML becomes ConsoleConfig, and how the descriptors behind it choose
 * between alternatives. Whole-file cases write YAML with useConfigFile and build
 * ConsoleConfig.layer with a given ConfigFromSelfInit. Descriptor cases load one descriptor from a
 * flat map of dotted keys. Later suites pass the loaded ConsoleConfig on to GlobalConfig,
 * OidcConfig and KeyBasedEncryptionConfig layers.
 */
package io.alrelin.config.input

import io.alrelin.config.TestConfigFiles.useConfigFile
import io.alrelin.config.admin.GlobalConfig
import io.alrelin.config.admin.configs.*
import io.alrelin.consoleplus.model.KafkaFlavor
import io.alrelin.core.domain.cluster.SchemaRegistry.ConfluentLike
import io.alrelin.core.domain.cluster.SchemaRegistryWithId
import io.alrelin.core.domain.cluster.SchemaRegistryWithId.SchemaRegistryId
import io.alrelin.core.domain.clusters.values.{BootstrapServers, ClusterId}
import io.alrelin.primitives.types.Secret
import eu.timepit.refined.types.string.NonEmptyString
import org.junit.runner.RunWith
import zio.*
import zio.test.*
import zio.test.Assertion.*
import zio.test.junit.ZTestJUnitRunner

import java.security.KeyPairGenerator
import java.util.{Base64, UUID}

@RunWith(classOf[ZTestJUnitRunner])
class ConsoleConfigSpec extends ZIOSpecDefault:
  /**
   * A fixed UUID, so the parsed fingerprint can be compared by equality.
   */
  private val fingerprint = UUID.fromString("00000000-0000-0000-0000-000000000001")
  /**
   * The keys a file must hold when ConfigFromSelfInit is empty. Dropping m2m_issuer alone makes
   * the layer die.
   */
  private val required =
    s"""m2m_issuer: https://issuer.example
       |shared_clusters_encryption_secret:
       |  secret: file-secret
       |fingerprint:
       |  uuid: $fingerprint
       |sign_pub_key: public
       |sign_private_key: private
       |enable_product_metrics: true
       |""".stripMargin
  /**
   * Sets organization, one cluster with a registry and a connect, an admin, and a single key each
   * under lag_exporter and kafka_admin. The other values of those sections then show their
   * defaults.
   */
  private val full =
    s"""organization:
       |  name: Acme
       |clusters:
       |  - id: local
       |    name: Local
       |    bootstrapServers: localhost:9092
       |    schemaRegistry:
       |      url: http://localhost:8081
       |    kafkaConnects:
       |      - url: http://localhost:8083
       |        name: connect
       |admin:
       |  email: admin@acme.io
       |  password: admin-password
       |lag_exporter:
       |  frequency: 10
       |kafka_admin:
       |  batch_parallel_size: 7
       |""".stripMargin + required

  /**
   * Writes the file and builds ConsoleConfig from it and the given self-init values. These are
   * empty by default, so the file alone must supply the required keys.
   */
  private def consoleConfig(yaml: String, selfInit: ConfigFromSelfInit = ConfigFromSelfInit.empty) =
    useConfigFile(yaml) *> ZIO.service[ConsoleConfig].provide(ConsoleConfigYamlSource.layer, ZLayer.succeed(selfInit), ConsoleConfig.layer)

  /**
   * Loads a descriptor from a flat map whose dotted keys nest, as schemaRegistry.url does.
   */
  private def load[A](descriptor: Config[A], entries: (String, String)*) = ConfigProvider.fromMap(entries.toMap).load(descriptor)

  /**
   * The three keys a cluster needs. Cases append to them or replace the id.
   */
  private val cluster = Seq("id" -> "c1", "name" -> "Cluster", "bootstrapServers" -> "localhost:9092")

  def spec = suite("console configuration")(
    suite("ConsoleConfig.layer")(
      test("a full file loads into the right fields") {
        // lag_exporter takes frequency 10 and keeps 1 and 300, as registryIndexer keeps 30, 1 and
        // 300. kafka_admin keeps its record size limit of 102400 beside batch size 7.
        for config <- consoleConfig(full)
        yield assertTrue(
          config.organization == "Acme",
          config.clusters.map(cluster => (cluster.id.value, cluster.bootstrapServers)) == List("local" -> BootstrapServers("localhost:9092")),
          config.clusters.head.schemaRegistry.exists(_.schemaRegistry.isInstanceOf[ConfluentLike]),
          config.clusters.head.kafkaConnects.exists(_.map(_.name.value.value) == Set("connect")),
          config.admin.map(_.email).contains("admin@acme.io"),
          config.indexerConfig.lagExporter == TaskConfig(10, 1, 300),
          config.indexerConfig.registryIndexer == TaskConfig(30, 1, 300),
          config.kafkaAdminConfig.batchParallelSize.value == 7,
          config.kafkaAdminConfig.recordSizeLimitInBytes.value == 102400,
          config.m2mIssuer == "https://issuer.example",
          config.kafkaClustersEncryptionSecret == "file-secret",
          config.fingerprint == fingerprint,
          (config.signPubKey, config.signPrivateKey, config.enableProductMetrics) == ("public", "private", true)
        )
      },
      test("keys missing from the file come from ConfigFromSelfInit, and the file wins where both have one") {
        val selfInitFingerprint = UUID.fromString("00000000-0000-0000-0000-000000000002")
        // The file sets only m2m_issuer and enable_product_metrics. So the issuer comes from the
        // file, and the secret, both keys and the fingerprint come from self-init.
        val selfInit = ConfigFromSelfInit(Some("init-secret"), Some("init-private"), Some("init-public"), Some(selfInitFingerprint), Some("init-issuer"), None)
        for config <- consoleConfig("m2m_issuer: file-issuer\nenable_product_metrics: false\n", selfInit)
        yield assertTrue(
          config.m2mIssuer == "file-issuer",
          config.kafkaClustersEncryptionSecret == "init-secret",
          config.fingerprint == selfInitFingerprint,
          (config.signPubKey, config.signPrivateKey) == ("init-public", "init-private")
        )
      },
      test("a missing required key ends the layer") {
        // Removes only the m2m_issuer line, and the layer dies: a defect rather than a typed
        // failure.
        for exit <- consoleConfig(required.replace("m2m_issuer: https://issuer.example\n", "")).exit
        yield assert(exit)(dies(anything))
      }
    ),
    suite("descriptor choices")(
      test("a cluster reads the lower-case keys, and a Confluent-like registry before Glue") {
        // A Glue registry needs a region and an Amazon security type. A URL in the same section
        // makes the registry Confluent-like instead.
        val glueRegistry = Seq("region" -> "eu-west-1", "amazonSecurity.type" -> "FromContext")
        def under(section: String, entries: Seq[(String, String)]) = entries.map((key, value) => s"$section.$key" -> value)
        // The lower-case bootstrapservers and schemaregistry keys load like their camel-case
        // forms.
        val lowerCaseCluster = Seq("id" -> "c1", "name" -> "Cluster", "bootstrapservers" -> "b:9092")
        for
          confluent <- load(KafkaClusterConfig.cluster, cluster ++ under("schemaRegistry", ("url" -> "http://localhost:8081") +: glueRegistry)*)
          glue      <- load(KafkaClusterConfig.cluster, lowerCaseCluster ++ under("schemaregistry", glueRegistry)*)
        yield assertTrue(
          confluent.schemaRegistry.exists(_.schemaRegistry.isInstanceOf[ConfluentLike]),
          glue.bootstrapServers == BootstrapServers("b:9092"),
          glue.schemaRegistry.exists(_.schemaRegistry.toString == "Glue(None,eu-west-1,FromContext(None))")
        )
      },
      test("security takes a token before basic auth before SSL, else none") {
        // Holds all five security keys, and each case removes the one that would win. So a token
        // beats basic auth, basic auth beats SSL, and with no keys the result is the no-security
        // case.
        val all = Map("token" -> "t", "username" -> "u", "password" -> "p", "key" -> "k", "certificateChain" -> "c")
        def securities(security: Map[String, String]) =
          // The same url, name and security keys feed three descriptors, so one string shows the
          // choice each makes. A password alone does not give basic auth once username is gone.
          val entries = Seq("url" -> "http://localhost:8081", "name" -> "n") ++ security.map((k, v) => s"security.$k" -> v)
          for
            registry <- load(ConfluentLikeSchemaRegistryConfig.confluentLikeSchemaRegistry, entries*)
            connect  <- load(KafkaConnectConfig.kafkaConnectConfig, entries*)
            ksqlDB   <- load(KsqlDBConfig.ksqlDBConfig, entries*)
          yield List(registry.security, connect.security, ksqlDB.security).map(_.toString).mkString(" ")
        for
          token <- securities(all)
          basic <- securities(all - "token")
          ssl   <- securities(all -- Set("token", "username"))
          none  <- securities(Map.empty)
        yield assertTrue(
          token == "BearerToken(t) KafkaConnectBearerToken(t) KsqlDBBearerToken(t)",
          basic == "BasicAuth(u,p) KafkaConnectBasicAuth(u,p) KsqlDBBasicAuth(u,p)",
          ssl == "SSLAuth(k,c) KafkaConnectSSLAuth(k,c) KsqlDBSSLAuth(k,c)",
          none == "NoSecurity KafkaConnectNoSecurity KsqlDBNoSecurity"
        )
      },
      test("Amazon security follows its type, and an unknown type fails") {
        // Every key of every Amazon case is present, so the type key alone picks the case.
        // FromContext reads no profile here.
        val keys = Seq("roleArn" -> "r", "accessKeyId" -> "a", "secretKey" -> "s", "trustAnchorArn" -> "t", "profileArn" -> "p", "certificate" -> "c", "privateKey" -> "k")
        def security(securityType: String) = load(AmazonSecurityConfig.amazonSecurity, ("type" -> securityType) +: keys*).map(_.toString)
        for
          context     <- security("FromContext")
          role        <- security("FromRole")
          credentials <- security("Credentials")
          iamAnywhere <- security("IAMAnywhere")
          unknown     <- security("Other").exit
        yield assertTrue(
          context == "FromContext(None)",
          role == "FromRole(r)",
          credentials == "Credentials(a,s)",
          iamAnywhere == "IAMAnywhere(t,p,r,c,k)"
        ) && assert(unknown)(fails(anything))
      },
      test("the Kafka flavor is Confluent, then Aiven, then Gateway") {
        val confluent = Seq("key" -> "k", "secret" -> "s", "confluentEnvironmentId" -> "e", "confluentClusterId" -> "c")
        val aiven     = Seq("apiToken" -> "t", "project" -> "p", "serviceName" -> "n")
        val gateway   = Seq("url" -> "u", "user" -> "us", "password" -> "pw", "virtualCluster" -> "v")
        // The first load has all three sets, so Confluent wins. Without its keys Aiven wins.
        // Gateway's ignoreUntrustedCertificate defaults to false when unset.
        for
          first  <- load(KafkaFlavorConfig.kafkaFlavorConfig, confluent ++ aiven ++ gateway*)
          second <- load(KafkaFlavorConfig.kafkaFlavorConfig, aiven ++ gateway*)
          third  <- load(KafkaFlavorConfig.kafkaFlavorConfig, gateway*)
          // With no keys at all no flavor matches, and the load fails.
          none   <- load(KafkaFlavorConfig.kafkaFlavorConfig).exit
        yield assertTrue(
          first == KafkaFlavor.Confluent("k", "s", "e", "c"),
          second == KafkaFlavor.Aiven("t", "p", "n"),
          third == KafkaFlavor.Gateway("u", "us", "pw", "v", false)
        ) && assert(none)(fails(anything))
      },
      test("email, non-empty and positive checks reject bad values") {
        for
          // An email without @, an empty password, an empty cluster id and a batch size of 0 each
          // make the load fail.
          email     <- load(UserConfig.descriptor, "email" -> "admin.acme.io", "password" -> "p").exit
          password  <- load(UserConfig.descriptor, "email" -> "admin@acme.io", "password" -> "").exit
          clusterId <- load(KafkaClusterConfig.cluster, ("id" -> "") +: cluster.tail*).exit
          batchSize <- load(KafkaAdminConfig.descriptor, "batch_parallel_size" -> "0").exit
        yield assert(email)(fails(anything)) && assert(password)(fails(anything)) &&
          assert(clusterId)(fails(anything)) && assert(batchSize)(fails(anything))
      }
    ),
    test("a cluster's schema registry takes its id from the cluster id") {
      // toCore wraps the registry with an id built from the cluster's id, c1 here.
      for config <- load(KafkaClusterConfig.cluster, cluster :+ ("schemaRegistry.url" -> "http://localhost:8081")*)
      yield assertTrue(
        config.schemaRegistry.map(_.toCore(config.clusterId)) ==
          config.schemaRegistry.map(registry => SchemaRegistryWithId(SchemaRegistryId(ClusterId("c1")), registry.schemaRegistry))
      )
    },
    suite("GlobalConfig")(
      test("a PEM public key gives the OIDC config with m2m_issuer as domain; text that is no key fails") {
        // A fresh RSA key each run. Its base64 X.509 encoding between PEM markers must decode back
        // to the same key in OidcConfig.
        val publicKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic.asInstanceOf[java.security.interfaces.RSAPublicKey]
        val pem       = s"-----BEGIN PUBLIC KEY-----\n${Base64.getMimeEncoder.encodeToString(publicKey.getEncoded)}\n-----END PUBLIC KEY-----\n"
        def oidc(signPubKey: String) =
          // Drops sign_pub_key from the file so the key comes from self-init, then derives
          // GlobalConfig and OidcConfig from the loaded ConsoleConfig.
          consoleConfig(required.replace("sign_pub_key: public\n", ""), ConfigFromSelfInit.empty.copy(signPubKey = Some(signPubKey)))
            .flatMap(config => ZIO.service[OidcConfig].provide(ZLayer.succeed(config), GlobalConfig.layer, OidcConfig.fromGlobalConfig))
        for
          config <- oidc(pem)
          // The expected OidcConfig has m2m_issuer as its domain, with authenticator and jwk_0.
          // Text that is no key fails rather than dies.
          noKey  <- oidc("not a key").exit
        yield assertTrue(config == OidcConfig(NonEmptyString.unsafeFrom("https://issuer.example"), "authenticator", "jwk_0", publicKey)) &&
          assert(noKey)(fails(anything))
      }
    ),
    suite("shared-clusters encryption secret")(
      test("the variable's descriptor rejects a blank value, and fromEnvOrYaml falls back to the file") {
        for
          // An empty SHARED_CLUSTERS_ENCRYPTION_SECRET fails its descriptor. The test system has
          // no such variable, so fromEnvOrYaml takes the secret from the file's
          // shared_clusters_encryption_secret.
          blank    <- load(KeyBasedEncryptionConfig.envDescription, "SHARED_CLUSTERS_ENCRYPTION_SECRET" -> "").exit
          config   <- consoleConfig(required)
          fromYaml <- ZIO.service[Secret[NonEmptyString]].provide(ZLayer.succeed(config), KeyBasedEncryptionConfig.fromEnvOrYaml)
        yield assert(blank)(fails(anything)) && assertTrue(fromYaml.value.value == "file-secret")
      }
    )
  )
