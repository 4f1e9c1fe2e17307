/*
 * Parses the ENV setting into one of three environment values, accepting aliases without regard to
 * case and turning bad input into a config error.
 */
package io.alrelin.config.governance

import zio.Config

sealed trait ApiEnv {
  def name: String
}

object ApiEnv {
  object Dev extends ApiEnv {
    def name: String = "dev"
  }

  object Staging extends ApiEnv {
    def name: String = "staging"
  }

  object Production extends ApiEnv {
    def name: String = "production"
  }

  /**
   * Input is lowercased first, so "PROD" and "Prod" both give Production, and "ci" also gives Dev.
   * Blank or unknown input becomes InvalidData.
   */
  def fromString(env: String): Either[Config.Error, ApiEnv] =
    (env.toLowerCase() match {
      case blank if blank.isBlank => Left("Environment can't be empty")
      case "dev"                  => Right(ApiEnv.Dev)
      case "ci"                   => Right(ApiEnv.Dev)
      case "staging"              => Right(ApiEnv.Staging)
      case "prod"                 => Right(ApiEnv.Production)
      case "production"           => Right(ApiEnv.Production)
      case invalid                => Left(s"Invalid Environment: $invalid")
    }).left.map(message => Config.Error.InvalidData(message = message))

  val descriptor: Config[ApiEnv] = Config.string("ENV").mapOrFail(fromString)
}
