/*
 * Pairs one sports event match result with a ChannelBridge of choices.
 */
package app.sports

import app.core.ChannelBridge

data class MatchDialogReturnState(
    val result: SportsEventMatchResult,
    val choices: ChannelBridge
)
