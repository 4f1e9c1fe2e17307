// Stand-in for zio-config-yaml, which the registry does not serve: only the member this module
// calls. SnakeYAML parses the file and zio-config-typesafe turns the tree into a ConfigProvider.
package zio.config.yaml

import com.typesafe.config.{ConfigObject, ConfigValueFactory}
import org.yaml.snakeyaml.Yaml
import zio.ConfigProvider
import zio.config.typesafe.TypesafeConfigProvider

import java.nio.file.{Files, Path}

object YamlConfigProvider:
  def fromYamlPath(path: Path): ConfigProvider =
    val reader = Files.newBufferedReader(path)
    try
      val tree = ConfigValueFactory.fromAnyRef(new Yaml().load[AnyRef](reader)).asInstanceOf[ConfigObject]
      TypesafeConfigProvider.fromTypesafeConfig(tree.toConfig)
    finally reader.close()
