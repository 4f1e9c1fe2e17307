/*
 * Wraps a plain String as an audit log key, with no check on it.
 */
package io.alrelin.auditlog.domain

final case class AuditLogKey(value: String)
