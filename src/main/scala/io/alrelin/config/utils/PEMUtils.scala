package io.alrelin.config.utils

import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

object PEMUtils:
  /** Reads a PEM PUBLIC KEY block (X.509 SubjectPublicKeyInfo); text that holds no RSA key throws. */
  def getPublicKey(pem: String): RSAPublicKey =
    val base64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", "")
    KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder.decode(base64))).asInstanceOf[RSAPublicKey]
