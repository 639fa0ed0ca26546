// Kinds of EpgCoroutineTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import app.namerules.ChannelListItem
import app.namerules.NameRuleContext
import app.namerules.NameRuleEngine
import app.namerules.NameRulePreset
import app.namerules.ContextScope
import app.namerules.NameRules

class EpgCoroutineTaskUnbuiltKinds(
    private val caseIndex: Int,
    private val captured0: Any?,
    private val captured1: Any?,
    private val captured2: Any?,
) {
    fun run(): Any? {
        return when (caseIndex) {
            1 -> {
                val ctx = captured0 as NameRuleContext
                val engine = captured1 as NameRuleEngine
                val preset = captured2 as NameRulePreset
                when (ctx.targetMode) {
                    // Keys start with "channel:" or "group:", so items from the two modes never
                    // collide.
                    ContextScope.CHANNELS -> engine.queryNames(ctx).map { entity ->
                        val label = entity.name.orEmpty()
                        // A blank or null value falls back to the label, so isTransformed compares
                        // the preset output with what is displayed.
                        val raw = entity.url?.takeIf { it.isNotBlank() } ?: label
                        val transformed = NameRules.applyPreset(raw, preset)
                        ChannelListItem(
                            key = "channel:${entity.position}:${entity.kind}",
                            targetKind = entity.kind,
                            sourceId = entity.position,
                            position = entity.sortKey ?: -1L,
                            label = label,
                            rawValue = raw,
                            transformedValue = transformed,
                            secondary = entity.logo.orEmpty(),
                            tertiary = entity.group.orEmpty(),
                            isTransformed = transformed != raw
                        )
                    }

                    ContextScope.GROUPS -> engine.queryGroupNames(ctx).map { record ->
                        val label = record.hash.orEmpty()
                        val raw = record.contentId?.takeIf { it.isNotBlank() } ?: label
                        val transformed = NameRules.applyPreset(raw, preset)
                        ChannelListItem(
                            key = "group:${record.userId}",
                            targetKind = record.userId,
                            sourceId = record.playlistId,
                            position = record.userId,
                            label = label,
                            rawValue = raw,
                            transformedValue = transformed,
                            secondary = record.title.orEmpty(),
                            tertiary = record.contentType.orEmpty(),
                            isTransformed = transformed != raw
                        )
                    }
                }
            }
            else -> null
        }
    }
}
