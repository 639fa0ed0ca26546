package dilithium

import sym.StreamSampler

/**
 * The Dilithium parameters that an [wave.epg.EpgRoomDao] of kind 19 reads: [eta], the bound of
 * the secret coefficients (2 or 4), and [sampler], the stream the coefficients are sampled from.
 */
class DilithiumCore(@JvmField val eta: Int, @JvmField val sampler: StreamSampler)
