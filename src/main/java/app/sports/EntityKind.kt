/*
 * Declares an enum with exactly two entity kinds, TEAM and PLAYER.
 */
package app.sports

enum class EntityKind { TEAM, PLAYER }
