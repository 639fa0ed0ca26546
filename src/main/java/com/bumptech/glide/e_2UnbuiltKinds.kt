// Methods of e_2 that nothing in this tree calls and that cannot compile here (classes that exist nowhere); set apart as they are, out of the build.
package com.bumptech.glide

import androidx.media3.exoplayer.analytics.ConcatAndHash
import common.ChannelInfo
import common.EpgEntry
import preview.ContentKind
import preview.PreviewItem
import preview.PreviewItemBuilder
import preview.PreviewType

abstract class e_2UnbuiltKinds {
    companion object {
        /**
         * Builds a live EPG preview item for one guide entry: the caller's ids, index, URLs and
         * channel title go in as given, the program's title, image and description come from the
         * current program of the entry's channel, and the two values of timeRange set both the
         * program window and the preview window.
         */
        @JvmStatic
        fun h(
            entry: EpgEntry, playlistId: Long, categoryId: Long, channelId: Long, index: Int, programId: Long,
            available: Boolean, sourceUrl: String?, channelTitle: String, logoUrl: String?, timeRange: Pair<*, *>
        ): PreviewItem {
            // These program ids mark entries without a real program.
            val isPlaceholder = programId == -999L || programId == -1001L
            // When the entry has no channel, program is null too, so the title falls back to a
            // null channel name and the description and channel logo stay null.
            val channel = entry.channel as ChannelInfo?
            val program = channel?.currentProgram
            val builder = PreviewItemBuilder()
            builder.type = PreviewType.EPG_PREVIEW
            builder.contentKind = ContentKind.LIVE
            builder.playlistId = playlistId
            builder.categoryId = categoryId
            builder.channelId = channelId
            builder.itemKey = ConcatAndHash.join(index, "_", channelId)
            builder.index = index
            builder.programId = programId
            builder.selectedProgramId = programId
            builder.isPlaceholder = isPlaceholder
            // A placeholder entry is never playable or recordable, even when available is true;
            // for example, programId -999 with available true still gives false for both.
            builder.canPlay = available && !isPlaceholder
            builder.canRecord = available && !isPlaceholder
            builder.sourceUrl = sourceUrl
            builder.channelTitle = channelTitle
            // The current program's title comes first. The channel name is used when there is no
            // current program or it has no title; for example, a channel named News with no
            // current program gets the title News.
            builder.programTitle = program?.title?.toString() ?: channel?.name
            // The entry's own image comes before the current program's image.
            builder.programImage = entry.imageUrl ?: program?.imageUrl
            builder.logoUrl = logoUrl
            builder.posterUrl = logoUrl
            builder.channelLogo = channel?.logo
            // Each half of timeRange must be a non-null Number. Any other value makes the cast
            // throw.
            builder.startTime = (timeRange.first as Number).toLong()
            builder.endTime = (timeRange.second as Number).toLong()
            builder.programDescription = program?.description
            builder.thumbnailUrl = logoUrl
            // The preview window is the same as the program window given in timeRange.
            builder.previewStart = (timeRange.first as Number).toLong()
            builder.previewEnd = (timeRange.second as Number).toLong()
            builder.live = true
            builder.autoPlay = true
            builder.priority = 1
            return PreviewItem(builder)
        }
    }
}
