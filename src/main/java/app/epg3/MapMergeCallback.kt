package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

// Fusionne chaque lot reçu dans `merged` en tenant les compteurs à jour ;
// le premier lot est transmis immédiatement à `onComplete`.
class MapMergeCallback(
    val callCount: Ref.IntRef,
    val mapSize: Ref.IntRef,
    val itemCount: Ref.IntRef,
    val fragment: EpgFragment,
    val merged: LinkedHashMap<Any?, Any?>,
    val onComplete: ((Map<Any?, Any?>) -> Unit)?,
) : Function1<Map<Any?, Any?>, Unit> {
    /**
     * Later batches overwrite equal keys, so mapSize can exceed merged.size: two batches of 3
     * sharing one key give 6 and 5.
     */
    override fun invoke(map: Map<Any?, Any?>) {
        callCount.element += 1
        mapSize.element += map.size
        itemCount.element += fragment.countEntries(map)
        merged.putAll(map)
        // Premier lot : copie immuable transmise tout de suite.
        if (callCount.element == 1) onComplete?.invoke(map.toMap())
    }
}
