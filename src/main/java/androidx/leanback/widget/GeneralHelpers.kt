/*
 * Static helpers for an IPTV client. They cover channel-history JSON, live-group visibility and
 * the synthetic all-channels group, media-id bindings kept in sync snapshots, watchlist outbox
 * confirmation, public-key encoding, image-header sniffing, gradient theming, dialogs and argument
 * checks. parseChannelHistory and toJson use the same key-to-field pairing, so a list written by
 * one reads back through the other. resolveEpisodeBinding and resolveBinding both end in
 * copyWithEpisode, and saveBinding and resolveBinding address snapshots through buildBindingKey.
 * mergeGroups relies on copyGroup, refreshGroupLimits on sumGroupLimits, applyRemoteWatchlistSync
 * on parseMediaKey, readIdValue and containsMatchingKey, and buildGradientBackground on
 * findContrastAlpha and smoothstep.
 */
package androidx.leanback.widget

import android.app.AppOpsManager
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.os.StrictMode

import account.SessionManager
import actions.DismissOnStop
import actions.ResultErrorHandler
import androidx.appcompat.app.AlertDialog
import asn1.Failures
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DEROctetString
import asn1.SequenceValue
import blobkey.BlobPublicKey
import bytekey.BytePublicKey
import app.onboarding.callbacks.DialogCancelListener
import app.onboarding.callbacks.LatencyCache
import codekey.CodePublicKey
import app.color.ColorMath
import compactkey.CompactPublicKey
import compositekey.CompositeParams
import compositekey.CompositePublicKey
import app.core.DatabaseLocks
import app.core.StringUtils
import app.core.PlaylistUtils
import crypto.AccountInfo
import app.dao.MediaRef
import app.dao.ObjectFactory
import app.dao.SyncManager
import dns.DnsProvider
import ui.DialogUtils
import digestchain.DigestChainPublicKey
import dualkey.DualPublicKey
import encodedkey.EncodedPublicKey
import encoding.KeyBytes
import entitlement.ValueMatcher
import app.epg3.DialogClickHandler3
import com.google.gson.JsonParser
import app.epg3.ThrowHelper
import hashtree.HashTreePublicKey
import jobs.FailedResult
import jobs.JobStates
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import app.keys.SinglePartKey
import app.keys.SplitKey
import app.keys.ParameterSet
import keyutil.AlgorithmIds
import lattice.LatticePublicKey
import matrixkey.MatrixPublicKey
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.MediaId
import merkle.MerkleHierarchyPublicKey
import merkle.MerklePublicKey
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import modulelattice.ModuleLatticePublicKey
import octetkey.OctetPublicKey
import pairkey.PairPublicKey
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import org.bouncycastle.pqc.asn1.SPHINCS256KeyParams
import org.bouncycastle.pqc.asn1.XMSSMTPublicKey
import org.bouncycastle.pqc.asn1.XMSSMTKeyParams
import pqc.MatrixKey
import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers
import org.bouncycastle.pqc.asn1.XMSSPublicKey
import org.bouncycastle.pqc.asn1.XMSSKeyParams
import rawkey.RawPublicKey
import ringkey.RingPublicKey
import scope.ScopeJob
import sequencekey.SequencePublicKey
import signtree.MultiTreePublicKey
import signtree.TreePublicKey
import app.util.ArrayUtils
import app.sports.ClickDispatcher
import app.sports.DismissDispatcher
import app.sports.EventRow
import app.sports.MatchUtils
import app.sports.ListRow
import app.sports.FollowRowItem
import app.sports.SearchResultRow
import stalker.CatalogRegistry
import app.privavia.sync.PrivaViaException
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import app.sync.SyncImporter
import taggedkey.TaggedParams
import taggedkey.TaggedPublicKey
import app.content.DispatchTask
import com.google.common.base.Strings
import app.theme2.ThemeHelper
import org.bouncycastle.internal.asn1.isara.IsaraObjectIdentifiers
import com.google.gson.reflect.TypeToken
import app.ui.StreamKey
import org.bouncycastle.util.Arrays
import v4.JsonUtil
import androidx.work.Logger

import com.bumptech.glide.load.ImageHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.google.gson.JsonParseException
import com.google.gson.internal.bind.JsonTreeReader
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable
import com.albevo.wavetvplayer.R

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Objects

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import org.json.JSONObject
import app.dao.SyncApiException
import app.core.AppUtils

/**
 * Subclasses may override the three empty lifecycle hooks and must implement awaitResult. Every
 * other member sits in the companion object and is called without an instance.
 */
abstract class GeneralHelpers {
    open fun onAttach() {
    }

    open fun onDetach() {
    }

    open fun onRelease() {
    }

    abstract fun awaitResult(state: com.google.common.util.concurrent.AggregateState?): Int

    companion object {
        /**
         * An IntArray is widened element by element into a new LongArray, so [1, 2] becomes [1L,
         * 2L]. A LongArray comes back as the same instance, not a copy. Null or any other
         * Serializable yields null.
         */
        fun toLongArray(obj: Serializable?): LongArray? {
            return if (obj is IntArray) {
                val intArray = obj
                val longArray = LongArray(intArray.size)
                for (i in intArray.indices) {
                    longArray[i] = intArray[i].toLong()
                }
                longArray
            } else if (obj !is LongArray) {
                null
            } else {
                obj
            }
        }

        /**
         * Keeps the type, the four external ids and tvdbCoordinates from the source, and takes
         * season, episode, playlistId and contentId from the arguments. resolveBinding and
         * resolveEpisodeBinding use it so a looked-up identity is attached to the caller's episode
         * position.
         */
        fun copyWithEpisode(mediaRef: MediaRef, season: Int?, episode: Int?, playlistId: Long, contentId: Long): MediaRef {
            return MediaRef(
                mediaRef.type,
                mediaRef.simklId,
                mediaRef.tmdbId,
                mediaRef.imdbId,
                mediaRef.tvdbId,
                season,
                episode,
                playlistId,
                contentId,
                mediaRef.tvdbCoordinates
            )
        }

        /**
         * Streams a raw resource into file, replacing any existing content. It returns true once
         * the stream reaches end of input and false on any IOException during open or copy. The
         * output and the resource stream are both closed in finally blocks, and close errors are
         * ignored.
         */
        fun copyRawResourceToFile(file: File, resources: Resources, resId: Int): Boolean {
            val openRawResource = resources.openRawResource(resId)
            try {
                // The current thread policy is relaxed to permit disk writes and the previous
                // policy is captured, so the inner finally can restore it whether the copy
                // succeeds or fails.
                val threadPolicy = StrictMode.allowThreadDiskWrites()
                var output: FileOutputStream? = null
                try {
                    // Passing false truncates the file rather than appending, so a shorter
                    // resource never leaves trailing bytes from an earlier copy.
                    output = FileOutputStream(file, false)
                    val buffer = ByteArray(1024)
                    while (true) {
                        val read = openRawResource.read(buffer)
                        if (read == -1) {
                            break
                        }
                        output.write(buffer, 0, read)
                    }
                    // Returning here still runs both finally blocks, so the stream is closed and
                    // the thread policy restored before the caller sees true.
                    return true
                } catch (e: IOException) {
                    e.message
                    return false
                } finally {
                    if (output != null) {
                        try {
                            output.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    // Restoring the policy last, after closing the output, keeps the close call
                    // inside the relaxed policy as well.
                    StrictMode.setThreadPolicy(threadPolicy)
                }
            } finally {
                try {
                    openRawResource.close()
                } catch (ignored: IOException) {
                }
            }
        }

        /**
         * Builds a horizontal 33-stop gradient of the theme's dark primary colour. It stays nearly
         * opaque at the leading edge and fades toward the lowest alpha that still gives both text
         * colours enough contrast. The result is wrapped in DitheredGradientDrawable.
         */
        fun buildGradientBackground(context: Context): Drawable {
            val baseColor = ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, context)
            val findContrastAlpha = findContrastAlpha(
                baseColor,
                ThemeHelper.resolveColorAttr(R.attr.waveColorTextSecondary, context)
            )
            // The stricter of the two text colours wins, so both secondary and primary text get
            // the required contrast over the faded end.
            val max = maxOf(findContrastAlpha, findContrastAlpha(
                baseColor,
                ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, context)
            ))
            // max2 is the alpha at the leading edge and is never below 0.97. When max already
            // exceeds 0.97, the two are equal and the gradient has a uniform alpha.
            val max2 = maxOf(0.97f, max)
            // Stop i sits at position i / 32, so the 33 stops run from 0.0 to 1.0 in steps of
            // 1/32.
            val colors = IntArray(33)

            // Alpha eases from max2 down to max across the middle of the gradient.
            for (i in colors.indices) {
                // The position is remapped as (x - 0.28) / 0.65 and clamped by smoothstep, so
                // stops before x = 0.28 keep alpha max2 and stops from x = 0.93 on reach max. For
                // example, with max = 0.9 and max2 = 0.97, stop 16 gives x = 0.5, t about 0.338
                // and smoothstep about 0.217. The alpha is then 0.97 - 0.217 * 0.07, about 0.955,
                // which becomes 243 after scaling by 255.
                colors[i] = ColorMath.setAlpha(baseColor,
                    Math.round(
                        (max2 - smoothstep(((i.toFloat() / 32.0f) - 0.28f) / 0.65f) * (max2 - max)) * 255.0f
                    )
                )
            }
            return DitheredGradientDrawable.wrap(
                GradientDrawable(
                    if (context.getResources().getConfiguration().getLayoutDirection() == 1) {
                        GradientDrawable.Orientation.RIGHT_LEFT
                    } else {
                        GradientDrawable.Orientation.LEFT_RIGHT
                    },
                    colors
                )
            )
        }

        /**
         * The first matching branch wins, so a subtype must be listed before its supertype. For
         * the table-driven branches, a params value that is missing from its ...Oids table makes
         * the "as ASN1ObjectIdentifier" cast throw instead of returning null.
         */
        fun toKeyInfo(params: AccountInfo): SubjectPublicKeyInfo? {
            return when (params) {
                is HashTreePublicKey -> {
                    // Arrays.clone copies the key bytes, so the returned SubjectPublicKeyInfo does
                    // not share the key object's array.
                    SubjectPublicKeyInfo(
                        AlgorithmIds.forHashTree(params.params),
                        Arrays.clone(params.keyBytes)
                    )
                }
                is DigestChainPublicKey -> {
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            PQCObjectIdentifiers.sphincs256,
                            SPHINCS256KeyParams(
                                AlgorithmIds.forDigest(params.digest)
                            )
                        ),
                        Arrays.clone(params.keyBytes)
                    )
                }
                is RingPublicKey -> {
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            PQCObjectIdentifiers.newHope
                        ),
                        Arrays.clone(params.keyBytes)
                    )
                }
                is MerklePublicKey -> {
                    // The four bytes 00 00 00 01 form the same 32-bit big-endian level count that
                    // the hierarchy branch writes, fixed at one, ahead of the key's own encoding.
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    byteArrayOutputStream.write(0)
                    byteArrayOutputStream.write(0)
                    byteArrayOutputStream.write(0)
                    byteArrayOutputStream.write(1)
                    try {
                        byteArrayOutputStream.write(params.encoded())
                    } catch (e: Exception) {
                        // The branch's return null is reached only if throwRuntime returns instead
                        // of throwing.
                        androidx.recyclerview.widget.ThrowHelpers.throwRuntime(
                            e.message,
                            e
                        )
                        return null
                    }
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            PKCSObjectIdentifiers.id_alg_hss_lms_hashsig
                        ),
                        byteArrayOutputStream.toByteArray()
                    )
                }
                is MerkleHierarchyPublicKey -> {
                    val byteArrayOutputStream2 = ByteArrayOutputStream()
                    val levels = params.levels
                    // Each write(Int) keeps only the low 8 bits, so the four shifts emit levels
                    // big-endian. For example, levels = 2 gives 00 00 00 02, followed by the top
                    // key's encoding.
                    byteArrayOutputStream2.write(levels ushr 24)
                    byteArrayOutputStream2.write(levels ushr 16)
                    byteArrayOutputStream2.write(levels ushr 8)
                    byteArrayOutputStream2.write(levels)
                    val topKey = params.topKey
                    try {
                        byteArrayOutputStream2.write(topKey.encoded())
                    } catch (e2: Exception) {
                        androidx.recyclerview.widget.ThrowHelpers.throwRuntime(
                            e2.message,
                            e2
                        )
                        return null
                    }
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            PKCSObjectIdentifiers.id_alg_hss_lms_hashsig
                        ),
                        byteArrayOutputStream2.toByteArray()
                    )
                }
                is LatticePublicKey -> {
                    // Both halves of the encoding pair must be ByteArray or the casts throw. The
                    // key body is the first half followed directly by the second.
                    val encoding = params.encoding
                    val keyBytes = Arrays.concatenate(
                        encoding.first as ByteArray,
                        encoding.second as ByteArray
                    )
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.latticeOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        keyBytes
                    )
                }
                is ModuleLatticePublicKey -> {
                    val parts = params.parts
                    val keyBytes = Arrays.concatenate(
                        parts.head,
                        parts.tail
                    )
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.moduleLatticeOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        keyBytes
                    )
                }
                is CodePublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.codeOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        keyBytes
                    )
                }
                is TreePublicKey -> {
                    val root = KeyBytes.copyOf(params.root)
                    val seed = KeyBytes.copyOf(params.seed)
                    val encoded = params.getEncoded()
                    // When getEncoded() is longer than root plus seed, the whole encoding is kept
                    // as an octet string under IsaraObjectIdentifiers.id_alg_xmss. Otherwise the height and digest
                    // are written as parameters and the key is reduced to root and seed.
                    if (encoded.size > root.size + seed.size) {
                        SubjectPublicKeyInfo(
                            AlgorithmIdentifier(
                                IsaraObjectIdentifiers.id_alg_xmss
                            ),
                            DEROctetString(
                                encoded
                            )
                        )
                    } else {
                        SubjectPublicKeyInfo(
                            AlgorithmIdentifier(
                                PQCObjectIdentifiers.xmss,
                                XMSSKeyParams(
                                    params.treeParams.height,
                                    AlgorithmIds.forTreeDigest(params.digest)
                                )
                            ),
                            XMSSPublicKey(root, seed)
                        )
                    }
                }
                is MultiTreePublicKey -> {
                    // root and seed are copied before their lengths are compared with the
                    // encoding. The XMSSMTPublicKey in the else branch makes fresh copies of its
                    // own.
                    val seed = params.seed
                    val root = params.root
                    val rootCopy = KeyBytes.copyOf(root)
                    val seedCopy = KeyBytes.copyOf(seed)
                    val encoded = params.encoded()
                    // Same split as the single-tree case: a longer encoding is kept whole under
                    // IsaraObjectIdentifiers.id_alg_xmssmt. Otherwise height, layers and digest become parameters.
                    if (encoded.size > rootCopy.size + seedCopy.size) {
                        SubjectPublicKeyInfo(
                            AlgorithmIdentifier(
                                IsaraObjectIdentifiers.id_alg_xmssmt
                            ),
                            DEROctetString(
                                encoded
                            )
                        )
                    } else {
                        val treeParams = params.treeParams
                        SubjectPublicKeyInfo(
                            AlgorithmIdentifier(
                                PQCObjectIdentifiers.xmss_mt,
                                XMSSMTKeyParams(
                                    treeParams.height,
                                    treeParams.layers,
                                    AlgorithmIds.forTreeDigest(params.digest)
                                )
                            ),
                            XMSSMTPublicKey(
                                KeyBytes.copyOf(root),
                                KeyBytes.copyOf(seed)
                            )
                        )
                    }
                }
                is MatrixPublicKey -> {
                    // The length, weight and matrix go straight into MatrixKey together with the
                    // digest's algorithm id, and the MatrixKey itself becomes the key body.
                    val matrixKey = MatrixKey(
                        params.length,
                        params.weight,
                        params.matrix,
                        AlgorithmIds.forMatrixDigest(params.digest)
                    )
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            PQCObjectIdentifiers.mcElieceCca2
                        ),
                        matrixKey
                    )
                }
                is OctetPublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.octetKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        DEROctetString(
                            keyBytes
                        )
                    )
                }
                is SequencePublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    val algorithmId = AlgorithmIdentifier(
                        AlgorithmIds.sequenceKeyOids.get(params.params) as ASN1ObjectIdentifier
                    )
                    val sequence = SequenceValue(
                        DEROctetString(
                            keyBytes
                        )
                    )
                    sequence.encodedLength = -1
                    SubjectPublicKeyInfo(algorithmId, sequence)
                }
                is CompactPublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.compactKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        DEROctetString(
                            keyBytes
                        )
                    )
                }
                is RawPublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.rawKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        keyBytes
                    )
                }
                is TaggedPublicKey -> {
                    // params must be a TaggedParams or the cast throws. Its tag also selects the
                    // row of taggedKeyOids.
                    val taggedParams = params.params as TaggedParams
                    val keyBytes = Arrays.clone(params.keyBytes)
                    val algorithmId = AlgorithmIdentifier(
                        AlgorithmIds.taggedKeyOids.get(taggedParams) as ASN1ObjectIdentifier
                    )
                    // The body is the key bytes shifted right by one byte, with the tag in front.
                    // A 32-byte key gives a 33-byte array whose element 0 is the tag's low 8 bits.
                    val tagged = ByteArray(keyBytes.size + 1)
                    tagged[0] = taggedParams.tag.toByte()
                    System.arraycopy(
                        keyBytes,
                        0,
                        tagged,
                        1,
                        keyBytes.size
                    )
                    SubjectPublicKeyInfo(algorithmId, tagged)
                }
                is EncodedPublicKey -> {
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.encodedKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        params.getEncoded()
                    )
                }
                is SplitKey -> {
                    val variant = params.params as ParameterSet
                    // The output length comes from the parameter set, not from the parts. head is
                    // copied to offset 0 and tail right after it. If the two together are longer
                    // than variant.size, arraycopy throws. If they are shorter, the remaining
                    // bytes stay zero.
                    val combined = ByteArray(variant.size)
                    val keyBytes = params.head
                    System.arraycopy(
                        keyBytes,
                        0,
                        combined,
                        0,
                        keyBytes.size
                    )
                    val extraBytes = params.tail
                    System.arraycopy(
                        extraBytes,
                        0,
                        combined,
                        keyBytes.size,
                        extraBytes.size
                    )
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.splitKeyOids.get(variant) as ASN1ObjectIdentifier
                        ),
                        DEROctetString(
                            combined
                        )
                    )
                }
                is SinglePartKey -> {
                    val keyBytes = Arrays.clone(params.key)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.singlePartKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        DEROctetString(
                            keyBytes
                        )
                    )
                }
                is PairPublicKey -> {
                    val algorithmId = AlgorithmIdentifier(
                        AlgorithmIds.pairKeyOids.get(params.params) as ASN1ObjectIdentifier
                    )
                    SubjectPublicKeyInfo(
                        algorithmId,
                        Arrays.concatenate(
                            params.keyBytes,
                            params.extraBytes
                        )
                    )
                }
                is DualPublicKey -> {
                    val algorithmId = AlgorithmIdentifier(
                        AlgorithmIds.dualKeyOids.get(params.params) as ASN1ObjectIdentifier
                    )
                    SubjectPublicKeyInfo(
                        algorithmId,
                        Arrays.concatenate(
                            params.keyBytes,
                            params.extraBytes
                        )
                    )
                }
                is BytePublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.byteKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        keyBytes
                    )
                }
                is BlobPublicKey -> {
                    val keyBytes = Arrays.clone(params.keyBytes)
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.blobKeyOids.get(params.params) as ASN1ObjectIdentifier
                        ),
                        keyBytes
                    )
                }
                is CompositePublicKey -> {
                    val compositeParams = params.params as CompositeParams
                    // Any mode other than 1 builds the body from the raw seed followed by five
                    // parts, each passed through KeyBytes.encode with the flags false, true,
                    // false, true and true in that order. Mode 1 uses only packedKey, encoded with
                    // flag true.
                    val pack = when {
                        compositeParams.mode != 1 -> {
                            Arrays.concatenate(
                                Arrays.concatenate(
                                    Arrays.concatenate(
                                        Arrays.concatenate(
                                            Arrays.concatenate(
                                                params.seed,
                                                KeyBytes.encode(
                                                    params.firstPart,
                                                    false
                                                )
                                            ),
                                            KeyBytes.encode(
                                                params.secondPart,
                                                true
                                            )
                                        ),
                                        KeyBytes.encode(
                                            params.thirdPart,
                                            false
                                        )
                                    ),
                                    KeyBytes.encode(
                                        params.fourthPart,
                                        true
                                    )
                                ),
                                KeyBytes.encode(
                                    params.fifthPart,
                                    true
                                )
                            )
                        }

                        else -> {
                            KeyBytes.encode(
                                params.packedKey,
                                true
                            )
                        }
                    }
                    SubjectPublicKeyInfo(
                        AlgorithmIdentifier(
                            AlgorithmIds.compositeKeyOids.get(compositeParams) as ASN1ObjectIdentifier
                        ),
                        DEROctetString(pack)
                    )
                }
                else -> {
                    // The null that follows is returned only if throwIomError returns.
                    com.google.protobuf.ThrowHelper.throwIomError("key parameters not recognized")
                    null
                }
            }
        }

        /**
         * True only when the owner's lifecycle is at least STARTED (STARTED or RESUMED), the
         * active user id equals the stream key's ownerId, and syncManager reports the key as
         * current. The lifecycle must be a LifecycleRegistry or the cast throws. The checks
         * short-circuit left to right, so a stopped owner never queries the session.
         */
        fun isActiveAccount(
            context: Context,
            owner: androidx.lifecycle.LifecycleOwner,
            syncManager: SyncManager,
            streamKey: StreamKey
        ): Boolean {
            return (owner.lifecycle as androidx.lifecycle.LifecycleRegistry).currentState
                .compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0 && SessionManager.getInstance(context)
                .getActiveUserId() == streamKey.ownerId && syncManager.isCurrent(
                streamKey
            )
        }

        /**
         * Parses a JSON array of channel objects and throws JsonParseException if the root or any
         * entry is not an object. An entry carrying a non-null "id" is read field by field. Any
         * other entry goes through Gson. Either way, an entity without a positive id aborts the
         * whole parse rather than being skipped. An empty array yields an empty list.
         */
        fun parseChannelHistory(json: String?): ArrayList<ChaineTVEntity> {
            val jsonElement = JsonParser.parseString(json)
            if (jsonElement !is JsonArray) {
                throw JsonParseException("Invalid channel history root")
            }
            val arrayList = ArrayList<ChaineTVEntity>()

            for (entry in jsonElement.asJsonArray) {
                if (entry !is JsonObject) {
                    throw JsonParseException("Invalid channel history entry")
                }
                val jsonObject: JsonObject = entry.asJsonObject
                val entity: ChaineTVEntity? = if (hasNonNullMember(
                        jsonObject,
                        "id"
                    )
                ) {
                    // The key-to-field pairs are the inverse of toJson: "userId" fills playlistId,
                    // "playlistId" fills sourceId, "groupId" fills lastSeen, and so on, so a list
                    // written by toJson reads back into the same fields. A key that is absent or
                    // JSON null leaves the field at its constructed value. asInt, asLong and
                    // asBoolean throw on values of the wrong shape.
                    ChaineTVEntity().apply {
                        id = jsonObject.get("id").asInt
                        if (hasNonNullMember(
                                jsonObject,
                                "userId"
                            )
                        ) {
                            playlistId = jsonObject.get("userId").asLong
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "playlistId"
                            )
                        ) {
                            sourceId = jsonObject.get("playlistId").asLong
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "groupId"
                            )
                        ) {
                            lastSeen = jsonObject.get("groupId").asLong
                        }
                        setName(getStringOrDefault(
                            jsonObject,
                            "nom",
                            ""
                        ))
                        setStreamUrl(getStringOrDefault(
                            jsonObject,
                            "urlStream",
                            ""
                        ))
                        setLogoUrl(getStringOrDefault(
                            jsonObject,
                            "logoUrl",
                            ""
                        ))
                        setCategory(getStringOrDefault(
                            jsonObject,
                            "epgLogoUrl",
                            ""
                        ))
                        // The fallback is the name of the entity's current scaleMode, so a missing
                        // key re-applies the default that the constructor set.
                        setScaleMode(getStringOrDefault(
                            jsonObject,
                            "logoSourceMode",
                            StringUtils.logoSourceModeName(scaleMode)
                        ))
                        setTvgId(getStringOrDefault(
                            jsonObject,
                            "tvgId",
                            ""
                        ))
                        setEpgName(getStringOrDefault(
                            jsonObject,
                            "categoryId",
                            ""
                        ))
                        setCustomName(getStringOrDefault(
                            jsonObject,
                            "customName",
                            ""
                        ))
                        if (hasNonNullMember(
                                jsonObject,
                                "isHidden"
                            )
                        ) {
                            hidden = jsonObject.get("isHidden").asBoolean
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "tvArchive"
                            )
                        ) {
                            visibility = jsonObject.get("tvArchive").asInt
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "tvArchiveDuration"
                            )
                        ) {
                            number = jsonObject.get("tvArchiveDuration").asInt
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "displayOrder"
                            )
                        ) {
                            previousNumber = jsonObject.get("displayOrder").asInt
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "originalOrder"
                            )
                        ) {
                            lastPosition = jsonObject.get("originalOrder").asInt
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "groupOrder"
                            )
                        ) {
                            quality = jsonObject.get("groupOrder").asInt
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "idGroupe"
                            )
                        ) {
                            sortIndex = jsonObject.get("idGroupe").asInt
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "isFavorite"
                            )
                        ) {
                            favorite = jsonObject.get("isFavorite").asBoolean
                        }
                        if (hasNonNullMember(
                                jsonObject,
                                "dateAjout"
                            )
                        ) {
                            position = jsonObject.get("dateAjout").asInt
                        }
                        // An absent "groupe" keeps the current groupName, which getStringOrDefault
                        // returns unchanged.
                        groupName = getStringOrDefault(
                            jsonObject,
                            "groupe",
                            groupName
                        )
                    }
                } else {
                    // Entries without an id are read back through Gson from the JSON tree.
                    val gson = Gson()
                    val typeKey = TypeToken.get(ChaineTVEntity::class.java)
                    val reader = JsonTreeReader(jsonObject)
                    // The reader's leniency is forced on for this one read and restored in
                    // finally, matching how Gson reads a tree.
                    val lenient: Boolean = reader.isLenient

                    reader.isLenient = true
                    var emptyDocument = true
                    val result: Any? = try {
                        reader.peek()
                        emptyDocument = false
                        gson.getAdapter(typeKey).read(reader)
                    } catch (e: EOFException) {
                        // peek throwing EOFException before anything was read means an empty
                        // document, which yields null and then fails the id check below. An EOF
                        // after the peek means a truncated value and becomes JsonSyntaxException.
                        if (!emptyDocument) {
                            throw JsonSyntaxException(e)
                        }
                        null
                    } catch (e12: IllegalStateException) {
                        throw JsonSyntaxException(e12)
                    } catch (e2: IOException) {
                        throw JsonSyntaxException(e2)
                    } catch (e3: AssertionError) {
                        throw AssertionError(
                            "AssertionError (GSON 2.10.1): " + e3.message,
                            e3
                        )
                    } finally {
                        reader.isLenient = lenient
                    }
                    // Class.cast passes null through, so an empty document reaches the null check
                    // below instead of throwing here.
                    ChaineTVEntity::class.java.cast(result)
                }
                // Applies to both branches. An entity read through Gson without a positive id
                // throws just like a null result.
                if (entity == null || entity.id <= 0) {
                    throw JsonParseException("Missing channel history identity")
                }
                arrayList.add(entity)
            }
            return arrayList
        }

        /**
         * Only the synthetic all-live group is copied into a new GroupEntity. Any other group is
         * returned as the same instance. The copy carries all thirteen listed fields, so later
         * changes to it do not touch the original row object.
         */
        fun copyGroup(groupEntity: GroupEntity): GroupEntity {
            if (!AppUtils.isAllLiveGroup(groupEntity)) {
                return groupEntity
            }
            val res = GroupEntity()
            res.id = groupEntity.id
            res.playlistId = groupEntity.playlistId
            res.categoryId = groupEntity.categoryId
            res.originalName = groupEntity.getOriginalName()
            res.customName = groupEntity.customName
            res.type = groupEntity.type
            res.order = groupEntity.order
            res.addedOn = groupEntity.addedOn
            res.isVisible = groupEntity.isVisible
            res.userId = groupEntity.userId
            res.accentColor = groupEntity.accentColor
            res.syncUuid = groupEntity.syncUuid
            res.syncUpdatedAt = groupEntity.syncUpdatedAt
            return res
        }

        /**
         * True only for an outbox row that was sent as POST, whose contentType is
         * "/watchlist/items/add", whose idempotencyKey equals "action_confirmation_required", and
         * whose generation is at or before now. Any mismatch returns false immediately.
         */
        fun isPendingConfirmation(privaViaOutboxEntity: PrivaViaOutboxEntity, now: Long): Boolean {
            if ("POST" != privaViaOutboxEntity.method || "/watchlist/items/add" != privaViaOutboxEntity.contentType || !privaViaOutboxEntity.sent) {
                return false
            }
            val str = privaViaOutboxEntity.idempotencyKey
            return "action_confirmation_required" == str && privaViaOutboxEntity.generation <= now
        }

        /**
         * Writes each non-null entity with a positive id as one object, using the keys
         * parseChannelHistory reads. Null entries and ids of zero or less are dropped silently, so
         * an all-invalid list gives "[]".
         */
        fun toJson(list: List<ChaineTVEntity?>): String {
            val jsonArray = JsonArray()
            for (chaineTVEntity in list) {
                if (chaineTVEntity != null && chaineTVEntity.id > 0) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("id", chaineTVEntity.id)
                    jsonObject.addProperty("userId", chaineTVEntity.playlistId)
                    jsonObject.addProperty("playlistId", chaineTVEntity.sourceId)
                    jsonObject.addProperty("groupId", chaineTVEntity.lastSeen)
                    jsonObject.addProperty("nom", chaineTVEntity.name)
                    jsonObject.addProperty("urlStream", chaineTVEntity.streamUrl)
                    jsonObject.addProperty("logoUrl", chaineTVEntity.logoUrl)
                    jsonObject.addProperty("epgLogoUrl", chaineTVEntity.getCategory())
                    jsonObject.addProperty(
                        "logoSourceMode",
                        StringUtils.logoSourceModeName(chaineTVEntity.scaleMode)
                    )
                    jsonObject.addProperty("tvgId", chaineTVEntity.tvgId)
                    jsonObject.addProperty("categoryId", chaineTVEntity.epgName)
                    jsonObject.addProperty("customName", chaineTVEntity.getCustomName())
                    // Wrapping the boolean in JsonPrimitive writes a JSON true or false, which
                    // parseChannelHistory reads back with asBoolean.
                    jsonObject.add(
                        "isHidden",
                        JsonPrimitive(
                            chaineTVEntity.hidden
                        )
                    )
                    jsonObject.addProperty("tvArchive", chaineTVEntity.visibility)
                    jsonObject.addProperty("tvArchiveDuration", chaineTVEntity.getNumber())
                    jsonObject.addProperty("displayOrder", chaineTVEntity.previousNumber)
                    jsonObject.addProperty("originalOrder", chaineTVEntity.lastPosition)
                    jsonObject.addProperty("groupOrder", chaineTVEntity.quality)
                    jsonObject.addProperty("idGroupe", chaineTVEntity.sortIndex)
                    jsonObject.add(
                        "isFavorite",
                        JsonPrimitive(
                            chaineTVEntity.favorite
                        )
                    )
                    jsonObject.addProperty("dateAjout", chaineTVEntity.position)
                    jsonObject.addProperty("groupe", chaineTVEntity.groupName)
                    jsonArray.add(jsonObject)
                }
            }
            return jsonArray.toString()
        }

        /**
         * Tries each parser in list order and returns the first orientation other than -1. Returns
         * -1 for a null stream or when no parser knows. Every element must be a ImageHeaderParser or
         * the cast throws.
         */
        fun getOrientationFromStream(
            list: List<*>,
            inputStream: InputStream?,
            arrayPool: ArrayPool
        ): Int {
            // A stream without mark support is wrapped in a RecyclableBufferedInputStream that
            // borrows buffers from arrayPool. The wrapper is then what every parser reads and
            // resets.
            var inputStream = inputStream
            if (inputStream == null) {
                return -1
            }
            if (!inputStream.markSupported()) {
                inputStream = RecyclableBufferedInputStream(inputStream, arrayPool)
            }
            // The 5 MiB read limit (5 * 1024 * 1024) bounds how far a parser may read and still
            // allow reset. Reading past it may make the following reset throw.
            inputStream.mark(5242880)
            var i = -1

            for (obj in list) {
                val parser = obj as ImageHeaderParser
                val orientation: Int
                try {
                    // Resetting in finally rewinds the stream to the mark even when a parser
                    // throws, so the next parser and the caller start from the same position.
                    orientation = parser.getOrientation(inputStream, arrayPool)
                } finally {
                    inputStream.reset()
                }
                if (orientation != -1) {
                    i = orientation
                    break
                }
            }
            return i
        }

        /**
         * Reads "dns_provider" from the private "IPTVPrefs" preferences, defaulting to "system".
         * The value is trimmed, lowercased with the root locale and compared with each provider's
         * label. A null, blank or unknown value falls back to DnsProvider.SYSTEM.
         */
        fun getDnsProvider(context: Context): DnsProvider {
            val value = context.getSharedPreferences(
                "IPTVPrefs",
                Context.MODE_PRIVATE
            ).getString("dns_provider", "system")
            if (value != null) {
                // trim with the predicate it <= ' ' strips spaces and ASCII control characters,
                // and lowercasing with Locale.ROOT keeps the comparison independent of the device
                // language.
                val lowerCase: String = value.trim { it <= ' ' }.lowercase(Locale.ROOT)
                for (dnsProvider in DnsProvider.values()) {
                    if (dnsProvider.label == lowerCase) {
                        return dnsProvider
                    }
                }
            }
            return DnsProvider.SYSTEM
        }

        /**
         * Tries up to 100 names of the form ".font<pid>-<tid>-<n>" in the cache directory, with n
         * from 0 to 99, and returns the first one createNewFile actually creates. The pid and
         * thread id keep concurrent callers apart. An IOException on one name moves on to the
         * next. Null means there is no cache directory or all 100 names are taken or failed.
         */
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.getCacheDir() ?: return null
            val sb = StringBuilder(".font")
            sb.append(Process.myPid())
            sb.append("-")
            sb.append(Process.myTid())
            sb.append("-")
            val prefix = sb.toString()
            for (i in 0..99) {
                val file = File(cacheDir, prefix + i)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (ignored: IOException) {
                }
            }
            return null
        }

        /**
         * Works like getOrientationFromStream, with the same wrapping, 5 MiB mark and reset after
         * each parser. It returns the first type that is not UNKNOWN, and UNKNOWN for a null
         * stream or when every parser gives up.
         */
        fun getImageTypeFromStream(
            list: List<*>,
            inputStream: InputStream?,
            arrayPool: ArrayPool
        ): ImageHeaderParser.ImageType {
            var inputStream = inputStream
            if (inputStream == null) {
                return ImageHeaderParser.ImageType.UNKNOWN
            }
            if (!inputStream.markSupported()) {
                inputStream = RecyclableBufferedInputStream(inputStream, arrayPool)
            }
            inputStream.mark(5242880)

            for (obj in list) {
                val parser = obj as ImageHeaderParser
                val type: ImageHeaderParser.ImageType
                try {
                    type = parser.getType(inputStream)
                } finally {
                    inputStream.reset()
                }
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN
        }

        /**
         * Each parser sees the buffer from position 0, because the position is rewound in finally
         * after every attempt, including one that throws. The first type that is not UNKNOWN is
         * returned.
         */
        fun getImageTypeFromBuffer(list: List<*>, byteBuffer: ByteBuffer?): ImageHeaderParser.ImageType {
            if (byteBuffer == null) {
                return ImageHeaderParser.ImageType.UNKNOWN
            }
            for (obj in list) {
                val parser = obj as ImageHeaderParser
                val type: ImageHeaderParser.ImageType
                try {
                    type = parser.getType(byteBuffer)
                } finally {
                    (byteBuffer as Buffer).position(0)
                }
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN
        }

        /**
         * True only when the key exists and its value is not JSON null, so {"a": null} counts as
         * missing for "a".
         */
        fun hasNonNullMember(jsonObject: JsonObject, key: String): Boolean {
            return if (jsonObject.has(key) && jsonObject.get(key) !is JsonNull) {
                true
            } else {
                false
            }
        }

        /**
         * Collects one external id from up to four places: ids.<key>, then <key>_id, <key>id and
         * <key> on the item itself. Empty strings count as absent. Returns "" when none is found
         * and null when two non-empty values differ. For example, ids.tmdb "123" with tmdb_id
         * "123" gives "123", but adding tmdbid "456" gives null.
         */
        fun readIdValue(mediaItem: JSONObject, key: String): String? {
            val ids = mediaItem.optJSONObject("ids")
            var result: String = if (ids == null) "" else ids.optString(key, "")
            for (candidate in arrayOf(
                key + "_id",
                key + "id",
                key
            )) {
                if (mediaItem.has(candidate) && !mediaItem.isNull(candidate)) {
                    val value = mediaItem.optString(candidate, "")
                    if (result.isNotEmpty()
                        && value.isNotEmpty()
                        && result != value
                    ) {
                        return null
                    }
                    if (result.isEmpty()) {
                        result = value
                    }
                }
            }
            return result
        }

        /**
         * True whenever the stored provider resolves to anything other than SYSTEM, including
         * every provider that getDnsProvider matches by label.
         */
        fun checkAppOpPermissionDnsCustom(context: Context): Boolean {
            return getDnsProvider(context) != DnsProvider.SYSTEM
        }

        /**
         * Produces "movie:<playlistId>:<contentId>" for type "movie" and
         * "show:<playlistId>:<contentId>" for every other type, including null. For example, a
         * movie with playlist 12 and content 345 gives "movie:12:345". saveBinding and
         * resolveBinding both address the "bindings" snapshot with this key.
         */
        fun buildBindingKey(mediaRef: MediaRef): String {
            return StringBuilder()
                .append(if ("movie" == mediaRef.type) "movie:" else "show:")
                .append(mediaRef.playlistId)
                .append(":")
                .append(mediaRef.contentId)
                .toString()
        }

        /**
         * Returns an empty list unless the all-group setting is on and both ids are positive.
         * Playlists that AppUtils.isStalkerPlaylist rejects are answered by a single DAO query.
         * Playlists it accepts are filtered in memory from the catalog, which the following steps
         * do.
         */
        fun loadVisibleChannels(
            userId: Long,
            playlistId: Long,
            context: Context,
            appDatabase: AppDatabase
        ): List<ChaineTVEntity?> {
            if (AppUtils.isTvAllGroupEnabled(
                    context
                ) && userId > 0 && playlistId > 0
            ) {
                if (!AppUtils.isStalkerPlaylist(appDatabase.playlistDao().findByKey(playlistId))) {
                    return appDatabase.channelDao().findVisibleInLiveGroups(userId, playlistId)
                }
                val catalog =
                    CatalogRegistry.getOrCreate(context, playlistId)
                val channelIndex = catalog.getChannelIndex()
                val channels =
                    if (channelIndex != null) channelIndex.getChannels(0L, true, null) else catalog.getChannels()
                val groups =
                    appDatabase.groupDao().getGroupsByType(playlistId, "LIVE") as List<GroupEntity>
                val visibility =
                    appDatabase.groupVisibilityDao().findVisibilityByUser(userId)
                // Groups are indexed by id and, for non-custom groups with a category, by
                // categoryId. A later group with the same category overwrites an earlier one.
                val groupsById = HashMap<Any?, GroupEntity>()
                val groupsByCategory = HashMap<String?, GroupEntity>()
                for (groupEntity in groups) {
                    groupsById[groupEntity.id] = groupEntity
                    if (!groupEntity.isCustom) {
                        val categoryId: String? = groupEntity.categoryId
                        if (categoryId != null) {
                            groupsByCategory[categoryId] = groupEntity
                        }
                    }
                }
                val arrayList = ArrayList<ChaineTVEntity?>()
                for (channelItem in channels as List<ChaineTVEntity>) {
                    // A channel's lastSeen value is looked up as a group id first, and its epgName
                    // as a category second.
                    var groupEntity2: GroupEntity? = groupsById[channelItem.lastSeen]
                    if (groupEntity2 == null) {
                        groupEntity2 = groupsByCategory[channelItem.epgName]
                    }
                    // A channel counts only when its sourceId equals playlistId, its playlistId
                    // field equals userId and it is not hidden. If it resolves to a group, that
                    // group must be neither custom nor the all-live group. Channels whose group
                    // cannot be found pass this test.
                    if (channelItem.sourceId == playlistId && channelItem.playlistId == userId && !channelItem.hidden && (groupEntity2 == null || (!groupEntity2.isCustom
                                && !AppUtils.isAllLiveGroup(groupEntity2)))
                    ) {
                        // A per-user visibility entry overrides the group's own isVisible flag,
                        // and a channel with no resolved group is always kept.
                        if (groupEntity2 == null || visibility.getOrDefault(
                                groupEntity2.id,
                                groupEntity2.isVisible
                            ) as Boolean
                        ) {
                            arrayList.add(channelItem)
                        }
                    }
                }
                return arrayList
            }
            return Collections.emptyList<ChaineTVEntity?>()
        }

        /**
         * Looks up the stored binding for this playlist and content pair. Without one, it builds a
         * fresh MediaRef from the given ids and delegates to resolveBinding, turning an
         * IllegalArgumentException into a "missing_media_id" failure. With one, the stored
         * identity gets the requested season and episode, unless it is anime without TVDB
         * coordinates and a season was asked for.
         */
        fun resolveEpisodeBinding(
            syncManager: SyncManager,
            streamKey: StreamKey,
            type: String?,
            tmdbId: String?,
            imdbId: String?,
            playlistId: Long,
            contentId: Long,
            season: Int?,
            episode: Int?
        ): MediaRef? {
            // The sync manager's generation must be a SyncImporter or the cast throws. Both
            // snapshot calls here depend on it.
            val syncImporter = syncManager.generation as SyncImporter
            val builder = StringBuilder()
            androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrapped(
                playlistId,
                if ("movie" == type) "movie:" else "show:",
                ":",
                builder
            )
            val json: JSONObject? = syncImporter.fetchSnapshot(
                streamKey,
                "bindings",
                builder.append(contentId).toString()
            )
            if (json == null) {
                return try {
                    resolveBinding(
                        syncManager,
                        streamKey,
                        MediaRef(
                            type,
                            null,
                            tmdbId,
                            imdbId,
                            null,
                            season,
                            episode,
                            playlistId,
                            contentId,
                            false
                        )
                    )
                } catch (e: IllegalArgumentException) {
                    ThrowHelper.throwFailure("missing_media_id")
                    null
                }
            }
            val fromJson = MediaRef.fromJson(json)
            // Anime needs TVDB coordinates to map a season and episode. Only when type is "anime",
            // a season was given and tvdbCoordinates is false does the code report
            // "anime_episode_mapping_required".
            if ("anime" != fromJson.type || season == null || fromJson.tvdbCoordinates) {
                return copyWithEpisode(
                    fromJson,
                    season,
                    episode,
                    playlistId,
                    contentId
                )
            }
            ThrowHelper.throwFailure("anime_episode_mapping_required")
            return null
        }

        /**
         * Moves the WorkManager database "androidx.work.workdb" from the database directory into
         * noBackupFilesDir, doing nothing if the source is missing. Each existing file is moved
         * with File.renameTo.
         */
        fun migrateWorkDatabase(context: Context) {
            val databasePath = context.getDatabasePath("androidx.work.workdb")
            if (databasePath.exists()) {
                Logger.get()
                val databasePath2 = context.getDatabasePath("androidx.work.workdb")
                val file = File(
                    context.noBackupFilesDir,
                    "androidx.work.workdb"
                )
                val extraFiles = arrayOf("-journal", "-shm", "-wal")
                val paths = extraFiles.associate { suffix ->
                    File(databasePath2.path + suffix) to File(file.path + suffix)
                }
                // Adding the main pair to the map puts it last, so the -journal, -shm and -wal
                // companions are moved before the main database file. Files that do not exist are
                // skipped one by one.
                for ((key, value) in paths + (databasePath2 to file)) {
                    if (key.exists()) {
                        if (value.exists()) {
                            Logger.get()
                            value.toString()
                        }
                        if (key.renameTo(value)) {
                            key.toString()
                            value.toString()
                        } else {
                            key.toString()
                            value.toString()
                        }
                        Logger.get()
                    }
                }
            }
        }

        /**
         * Opens the URI read-only and maps its whole current length as a READ_ONLY buffer. Both
         * use blocks close the descriptor and stream on return, and a FileChannel mapping stays
         * valid after its channel is closed. Returns null when the resolver gives no descriptor or
         * an IOException occurs.
         */
        fun openMappedFile(context: Context, uri: Uri): MappedByteBuffer? {
            return try {
                context.getContentResolver().openFileDescriptor(uri, "r", null)?.use { descriptor ->
                    FileInputStream(descriptor.getFileDescriptor()).use { stream ->
                        val fileChannel = stream.getChannel()
                        fileChannel.map(
                            FileChannel.MapMode.READ_ONLY,
                            0,
                            fileChannel.size()
                        )
                    }
                }
            } catch (e: IOException) {
                null
            }
        }

        /**
         * When the all-group setting is on, each all-live group of the playlist gets, in map, the
         * sum of the other groups' limits. The key is removed when sumGroupLimits returns null
         * because some counted group has no limit. Other entries of map are left untouched.
         */
        fun refreshGroupLimits(
            context: Context,
            appDatabase: AppDatabase,
            userId: Long,
            playlistId: Long,
            map: MutableMap<Any?, Any?>
        ) {
            if (AppUtils.isTvAllGroupEnabled(
                    context
                )
            ) {
                val groups =
                    appDatabase.groupDao().getGroupsByType(playlistId, "LIVE") as List<GroupEntity>
                val visibility =
                    appDatabase.groupVisibilityDao().findVisibilityByUser(userId)
                for (groupEntity in groups) {
                    if (AppUtils.isAllLiveGroup(groupEntity)) {
                        val sumGroupLimits = sumGroupLimits(
                            groups,
                            map,
                            visibility
                        )
                        if (sumGroupLimits != null) {
                            map[groupEntity.id] = sumGroupLimits
                        } else {
                            map.remove(groupEntity.id)
                        }
                    }
                }
            }
        }

        /**
         * Builds the message for an invalid position index. A negative index gives "must not be
         * negative", otherwise a non-negative size gives "must not be greater than size". A
         * negative size is reported through throwIllegalArgument as "negative size: ", with null
         * returned only if that call returns.
         */
        fun verifyPositionArgs(index: Int, size: Int, desc: String?): String? {
            if (index < 0) {
                return Strings.lenientFormat(
                    "%s (%s) must not be negative",
                    desc,
                    index
                )
            } else if (size >= 0) {
                return Strings.lenientFormat(
                    "%s (%s) must not be greater than size (%s)",
                    desc,
                    index,
                    size
                )
            } else {
                com.google.protobuf.ThrowHelper.throwIllegalArgument(
                    kotlin.collections.unsigned.CommonHelpers.prefixed(size, "negative size: ")
                )
                return null
            }
        }

        /**
         * Returns the given groups in order, with the all-live group shown only when the all-group
         * setting is on and at least one regular, non-custom LIVE group exists. A kept all-live
         * entry is replaced by its copy. When the list had none, one is fetched or created and
         * inserted by order. The input list is not modified.
         */
        fun mergeGroups(
            context: Context,
            appDatabase: AppDatabase,
            userId: Long,
            playlistId: Long,
            list: List<GroupEntity?>
        ): ArrayList<GroupEntity?> {
            val tvAllEnabled: Boolean = AppUtils.isTvAllGroupEnabled(
                context
            )
            var hasLiveGroup = false
            for (groupEntity in list) {
                if (groupEntity != null && !groupEntity.isCustom && !AppUtils.isAllLiveGroup(
                        groupEntity
                    ) && "LIVE" == groupEntity.type
                ) {
                    hasLiveGroup = true
                    break
                }
            }
            // The extra slot leaves room for the all-live group inserted below without growing the
            // list.
            val arrayList = ArrayList<GroupEntity?>(list.size + 1)
            var allGroupAdded = false
            for (groupEntity5 in list) {
                var group = groupEntity5
                if (AppUtils.isAllLiveGroup(group)) {
                    if (!tvAllEnabled || !hasLiveGroup) {
                        continue
                    }
                    // The all-live group is copied, so later edits to the returned list's entry do
                    // not reach the caller's instance.
                    group = copyGroup(group!!)
                    allGroupAdded = true
                }
                arrayList.add(group)
            }
            // The fetched group goes in front of the first entry whose order is greater than its
            // own, after any entries with an equal order. For example, orders [1, 3, 5] with an
            // all-group order of 3 insert it at index 2, before 5. Every entry scanned must be
            // non-null or the !! throws.
            if (tvAllEnabled && hasLiveGroup && !allGroupAdded && userId > 0 && playlistId > 0) {
                val groupEntity4: GroupEntity? = appDatabase.groupDao().getOrCreateAllLiveGroup(userId, playlistId)
                if (groupEntity4 != null) {
                    var i = 0
                    while (i < arrayList.size && arrayList[i]!!.order <= groupEntity4.order) {
                        i++
                    }
                    arrayList.add(i, copyGroup(groupEntity4))
                }
            }
            return arrayList
        }

        /**
         * Each byte is written as two lowercase hex digits. Java's %x formats a Byte through its
         * unsigned value, so bytes {0x0A, -1} give "0aff". An empty array gives "".
         */
        fun toHexString(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (digit: Byte in bytes) {
                sb.append(String.format("%02x", digit))
            }
            return sb.toString()
        }

        /**
         * Tries alpha from 204 to 255, which is 0.8 to 1.0, over the base colour. It returns the
         * first alpha at which textColor has a contrast ratio of at least 4.5 against the overlay
         * composited on both opaque white (-1) and opaque black (-16777216). This keeps the result
         * independent of what lies beneath. If no alpha qualifies, it returns 1.0.
         */
        fun findContrastAlpha(baseColor: Int, textColor: Int): Float {
            for (alpha in 204..255) {
                val overlay: Int = ColorMath.setAlpha(baseColor, alpha)
                if (ColorMath.contrast(textColor, ColorMath.composite(overlay, -1)) >= 4.5 && ColorMath.contrast(
                        textColor,
                        ColorMath.composite(overlay, -16777216)
                    ) >= 4.5
                ) {
                    return alpha.toFloat() / 255.0f
                }
            }
            return 1.0f
        }

        /**
         * Throws through throwIllegalArgument with message formatted by lenientFormat, which
         * replaces the first %s with value, but only when condition is false. The message is
         * formatted only on that failing path.
         */
        fun checkArgumentInt(value: Int, message: String?, condition: Boolean) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument(
                Strings.lenientFormat(
                    message,
                    value
                )
            )
        }

        /**
         * Turns a remote or outbox item into a MediaId for a whole movie or show. It returns null
         * for null input, items carrying season or episode data, items with both a nested movie
         * and show, type conflicts, id conflicts or a MediaId the constructor rejects.
         */
        fun parseMediaKey(mediaItem: JSONObject?, expectedType: String): MediaId? {
            if (mediaItem != null && !mediaItem.has("season") && !mediaItem.has("episode") && !mediaItem.has(
                    "seasons"
                ) && !mediaItem.has("episodes")
            ) {
                // The type is read from "mediatype", then "media_type", then "type", and falls
                // back to expectedType. "tv" and "series" are then treated as "show".
                var type: String = mediaItem.optString(
                    "mediatype",
                    mediaItem.optString("media_type", mediaItem.optString("type", expectedType))
                )
                var nestedType = "show"
                if ("tv" == type || "series" == type) {
                    type = "show"
                }
                val movie: JSONObject? = mediaItem.optJSONObject("movie")
                val show: JSONObject? = mediaItem.optJSONObject("show")
                // An item with exactly one nested object takes its type from that object, and
                // returns null when an explicit non-empty type disagrees with it. For example,
                // type "show" with a nested "movie" is rejected.
                if (movie == null || show == null) {
                    if (movie != null || show != null) {
                        if (movie != null) {
                            nestedType = "movie"
                        }
                        if (type.isNotEmpty() && nestedType != type) {
                            return null
                        }
                        type = nestedType
                    }
                    // An empty expectedType accepts any type, which is how the "items" array is
                    // parsed.
                    if (expectedType.isEmpty() || expectedType == type) {
                        var item: JSONObject = mediaItem
                        if (movie != null) {
                            item = movie
                        } else if (show != null) {
                            item = show
                        }
                        // The nested object is checked for season and episode data again, because
                        // the outer check only looked at the wrapper.
                        if (!item.has("season") && !item.has("episode") && !item.has(
                                "seasons"
                            ) && !item.has("episodes")
                        ) {
                            val tmdbId = readIdValue(item, "tmdb")
                            val imdbId = readIdValue(item, "imdb")
                            // readIdValue returns "" for an absent id and null only for
                            // conflicting ids, so an item missing one id still produces a MediaId
                            // with an empty field.
                            if (tmdbId != null && imdbId != null) {
                                try {
                                    return MediaId(
                                        type,
                                        tmdbId,
                                        imdbId,
                                        null,
                                        null,
                                        -1L,
                                        -1L
                                    )
                                } catch (e: IllegalArgumentException) {
                                    return null
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Same contract as checkArgumentInt, with a long value and the condition passed second.
         */
        fun checkArgumentLong(value: Long, condition: Boolean, message: String?) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument(
                Strings.lenientFormat(
                    message,
                    value
                )
            )
        }

        /**
         * Stores the binding only when both playlistId and contentId are positive, under the key
         * from buildBindingKey. Season and episode are stripped, so one stored binding serves
         * every episode of the same content.
         */
        fun saveBinding(
            syncManager: SyncManager,
            streamKey: StreamKey,
            mediaRef: MediaRef
        ) {
            if (mediaRef.playlistId > 0L && mediaRef.contentId > 0L) {
                (syncManager.generation as SyncImporter).submitSnapshot(
                    streamKey,
                    "bindings",
                    buildBindingKey(mediaRef),
                    mediaRef.withoutSeasonEpisode().toJson()
                )
            }
        }

        /**
         * Same contract as checkArgumentInt, with an object as the value substituted into the
         * message.
         */
        fun checkArgumentObject(obj: Any?, message: String?, condition: Boolean) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument(
                Strings.lenientFormat(
                    message,
                    obj
                )
            )
        }

        /**
         * Only a MediaRef without a simklId is resolved; any other comes back unchanged. The
         * stored binding is tried before the library entry. When neither yields a result, the argument
         * itself is returned. A result keeps the resolved ids but takes season, episode,
         * playlistId and contentId from the argument.
         */
        fun resolveBinding(
            syncManager: SyncManager,
            streamKey: StreamKey,
            mediaRef: MediaRef
        ): MediaRef? {
            // A non-empty simklId means the reference is already resolved, so it skips both
            // lookups and is returned as is.
            if (mediaRef.simklId.isEmpty()) {
                val json: JSONObject? = (syncManager.generation as SyncImporter).fetchSnapshot(
                    streamKey,
                    "bindings",
                    buildBindingKey(mediaRef)
                )
                var resolved: MediaRef? = if (json == null) null else MediaRef.fromJson(json)
                if (resolved == null) {
                    val remote = ArrayUtils.findEntry(
                        syncManager,
                        streamKey,
                        mediaRef
                    )
                    if (remote != null) {
                        resolved = ArrayUtils.toMediaRef(remote)
                    }
                }
                if (resolved != null) {
                    // The anime rule matches resolveEpisodeBinding: a season request against an
                    // anime result without TVDB coordinates reports
                    // "anime_episode_mapping_required" and returns null.
                    if ("anime" == resolved.type && mediaRef.season != null && !resolved.tvdbCoordinates) {
                        ThrowHelper.throwFailure("anime_episode_mapping_required")
                        return null
                    }
                    return copyWithEpisode(
                        resolved,
                        mediaRef.season,
                        mediaRef.episode,
                        mediaRef.playlistId,
                        mediaRef.contentId
                    )
                }
            }
            return mediaRef
        }

        /**
         * Same contract as checkArgumentInt, with two int values substituted into the message in
         * order.
         */
        fun checkArgumentRange(message: String?, first: Int, second: Int, condition: Boolean) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument(
                Strings.lenientFormat(
                    message,
                    first,
                    second
                )
            )
        }

        /**
         * Shows a three-item list dialog whose first two labels are fixed resources and whose
         * third label is optionRes. Picking an item goes through ClickDispatcher to the action at
         * the same position in the actions array, and any of those actions may be null. The dialog
         * is already showing when it is returned.
         */
        fun showChooserDialog(
            context: Context,
            titleRes: Int,
            optionRes: Int,
            firstAction: Runnable?,
            secondAction: Runnable?,
            thirdAction: Runnable?,
            cancelAction: Runnable
        ): AlertDialog {
            val actions = arrayOf<Runnable?>(firstAction, secondAction, thirdAction)
            val builder = DialogUtils.newBuilder(
                context
            )
            builder.setTitle(titleRes)
            val options = arrayOf<String>(
                context.getString(R.string.recording_editor_destination_local_folder),
                context.getString(R.string.prefs_backup_destination_downloads),
                context.getString(optionRes)
            )

            builder.setItems(
                options,
                ClickDispatcher(actions, 3)
            )
            val buildDialog = DialogUtils.buildDialog(
                builder.setNegativeButton(
                    android.R.string.cancel,
                    ClickDispatcher(cancelAction, 4)
                ),
                null
            )
            // The Cancel button and a back-press or outside-tap cancel both reach cancelAction, so
            // callers see one outcome for every way of backing out.
            buildDialog.setOnCancelListener(
                DialogCancelListener(
                    cancelAction, 1
                )
            )
            buildDialog.show()
            return buildDialog
        }

        /**
         * Throws an IllegalArgumentException through throwIllegalArgumentEmpty when condition is
         * false. No message is attached.
         */
        fun checkArgumentBoolean(condition: Boolean) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgumentEmpty()
        }

        /**
         * Registers a DismissOnStop observer on the owner's lifecycle, then hands the dialog's
         * dismiss callback the owner and that same observer before showing the dialog. The
         * observer is registered before show, so the dialog is already tied to the lifecycle when
         * it appears.
         */
        fun showDialogWhileStarted(
            owner: androidx.lifecycle.LifecycleOwner,
            alertDialog2: AlertDialog
        ) {
            val dismissOnStop =
                DismissOnStop(
                    alertDialog2,
                    0
                )
            owner.lifecycle.addObserver(dismissOnStop)
            DialogUtils.setDismissCallback(
                alertDialog2,
                DismissDispatcher(
                    owner,
                    dismissOnStop,
                    14
                )
            )
            alertDialog2.show()
        }

        /**
         * Unlike the lenientFormat checks, this throws IllegalArgumentException directly, with
         * message.toString(). A null message gives the text "null".
         */
        fun checkArgumentValue(condition: Boolean, message: Any?) {
            if (!condition) {
                throw IllegalArgumentException(message.toString())
            }
        }

        /**
         * Clamps f to [0, 1] and evaluates 6x^5 - 15x^4 + 10x^3 in Horner form. The curve starts
         * at 0, ends at 1, and has zero slope and zero curvature at both ends. For example, 0.5
         * maps to 0.5 and 0.25 maps to about 0.104.
         */
        fun smoothstep(f: Float): Float {
            val max = maxOf(0.0f, minOf(1.0f, f))
            return ((6.0f * max - 15.0f) * max + 10.0f) * (max * max * max)
        }

        /**
         * Same contract as checkArgumentInt, with two long values substituted into the message.
         */
        fun checkArgumentBounds(condition: Boolean, message: String?, first: Long, second: Long) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument(
                Strings.lenientFormat(
                    message,
                    first,
                    second
                )
            )
        }

        /**
         * Adds up the limits of groups that are neither custom nor the all-live group and are
         * visible, where a per-user entry in map2 overrides isVisible. Negative limits count as 0,
         * and the total is capped at Int.MAX_VALUE. For example, 10, -5 and 20 give 30. One
         * counted group without a limit makes the result null.
         */
        fun sumGroupLimits(
            list: List<*>,
            map: Map<*, *>,
            map2: Map<*, *>
        ): Int? {
            val limits = map as Map<Any?, Any?>
            val visibility = map2 as Map<Any?, Any?>
            var total: Long = 0
            for (any in list) {
                val groupEntity = any as GroupEntity
                if (!groupEntity.isCustom && !AppUtils.isAllLiveGroup(groupEntity) && visibility.getOrDefault(
                        groupEntity.id,
                        groupEntity.isVisible
                    ) as Boolean
                ) {
                    val limit = limits[groupEntity.id] as Int?
                    if (limit == null) {
                        return null
                    }
                    total += Math.max(0, limit).toLong()
                }
            }
            return Math.min(
                2147483647L,
                total
            ).toInt()
        }

        /**
         * Same contract as checkArgumentInt, with two objects substituted into the message in
         * order.
         */
        fun checkArgumentPair(
            condition: Boolean,
            message: String?,
            obj: Any?,
            obj2: Any?
        ) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument(
                Strings.lenientFormat(
                    message,
                    obj,
                    obj2
                )
            )
        }

        /**
         * The prefixes keep event, follow and search keys apart. A search key joins the result's
         * provider, type and id with ':', giving "search:<provider>:<type>:<id>". Any other row type
         * goes to Failures.unexpected(), and null is returned if that returns.
         */
        fun toCacheKey(source: ListRow): String? {
            if (source is EventRow) {
                return "event:" + MatchUtils.matchKey(source.event)
            }
            if (source is FollowRowItem) {
                return androidx.media3.exoplayer.hls.InflateAndConcat.concat("follow:", source.follow.id)
            }
            if (source is SearchResultRow) {
                val query = source.result
                val provider = query.provider
                val type = query.providerType
                val id = query.providerId
                return "search:" + provider + ":" + type + ":" + id
            }
            Failures.unexpected()
            return null
        }

        /**
         * Accepts 0 <= index < size. A negative index gets "must not be negative" whatever the
         * size. A non-negative index with a negative size is reported as "negative size: ".
         * Otherwise the message reads "index (i) must be less than size (n)". For example, index 3
         * with size 3 is rejected.
         */
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val str: String?
            if (index >= 0) {
                if (size < 0) {
                    com.google.protobuf.ThrowHelper.throwIllegalArgument(
                        kotlin.collections.unsigned.CommonHelpers.prefixed(size, "negative size: ")
                    )
                    return
                }
                str = Strings.lenientFormat(
                    "%s (%s) must be less than size (%s)",
                    "index",
                    index,
                    size
                )
            } else {
                str = Strings.lenientFormat(
                    "%s (%s) must not be negative",
                    "index",
                    index
                )
            }
            throw IndexOutOfBoundsException(str)
        }

        // Runs the block on the receiver and completes the scope with its result unless it suspended.
        fun invokeAndComplete(scope: ScopeJob, receiver: ScopeJob, block: Function2<*, *, *>): Any? {
            var result: Any?
            try {
                result = (block as Function2<Any?, Any?, Any?>).invoke(receiver, scope)
            } catch (e: Throwable) {
                // A throwing block is turned into a FailedResult, so the scope completes
                // exceptionally rather than the exception escaping before the scope sees it.
                result = FailedResult(e, false)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // makeCompletingOnce may be held back by unfinished children, in which case this also
            // reports suspension. A FailedResult state is rethrown, and any other state is unboxed
            // as the return value.
            val state = scope.makeCompletingOnce(result)
            if (state === JobStates.waitingChildren) {
                return COROUTINE_SUSPENDED
            }
            if (state is FailedResult) {
                throw state.cause
            }
            return JobStates.unbox(state)
        }

        fun requireNotNullObject(obj: Any) {
        }

        /**
         * Returns the member as a string when present and not JSON null, and returns defaultValue
         * otherwise. asString throws when the member is an object or array.
         */
        fun getStringOrDefault(
            jsonObject: JsonObject,
            key: String,
            defaultValue: String?
        ): String? {
            return if (hasNonNullMember(
                    jsonObject,
                    key
                )
            ) jsonObject.get(
                key
            ).asString else defaultValue
        }

        /**
         * Throws NullPointerException with message.toString() only when obj is null. A null
         * message gives the text "null".
         */
        fun checkNotNullMessage(obj: Any?, message: Any?) {
            if (obj == null) {
                throw NullPointerException(message.toString())
            }
        }

        /**
         * A null mediaRef only shows the unresolved toast. An SyncApiException while resolving the
         * active account returns silently. The update sends mediaRef without season and episode,
         * and its outcome, together with z, goes to ResultErrorHandler.
         */
        fun applyBinding(
            context: Context,
            owner: androidx.lifecycle.LifecycleOwner,
            mediaRef: MediaRef?,
            z: Boolean
        ) {
            if (mediaRef == null) {
                PlaylistUtils.makeWaveToast(
                    context,
                    context.getString(R.string.simkl_identity_unresolved),
                    0
                ).show()
                return
            }
            val syncManager: SyncManager = SyncManager.getInstance(
                context
            )
            val account: StreamKey
            account = try {
                syncManager.sessionById(
                    SessionManager.getInstance(context)
                        .getActiveUserId()
                )
            } catch (e: SyncApiException) {
                return
            }
            syncManager.pushChange(account, mediaRef.withoutSeasonEpisode(), true)
                .whenComplete(
                    ResultErrorHandler(
                        context,
                        owner,
                        syncManager,
                        account,
                        z,
                        mediaRef
                    )
                )
        }

        /**
         * Accepts any position index from 0 to size inclusive, so index 3 with size 3 passes.
         * Out-of-range values are reported through Failures.indexOutOfBounds with the message from
         * verifyPositionArgs.
         */
        fun checkIndex(index: Int, size: Int) {
            if (index >= 0 && index <= size) {
                return
            }
            Failures.indexOutOfBounds(verifyPositionArgs(index, size, "index"))
        }

        /**
         * Validates a half-open range with 0 <= start <= end <= size. A bad start is reported
         * first, then a bad end, then an end below start. For example, start 2, end 1 and size 5
         * give "end index (1) must not be less than start index (2)".
         */
        fun checkRangeBounds(start: Int, end: Int, size: Int) {
            val str: String?
            if (start < 0 || end < start || end > size) {
                if (start >= 0) {
                    if (start <= size) {
                        if (end < 0 || end > size) {
                            str = verifyPositionArgs(
                                end,
                                size,
                                "end index"
                            )
                        } else {
                            str = Strings.lenientFormat(
                                "end index (%s) must not be less than start index (%s)",
                                end,
                                start
                            )
                        }
                        throw IndexOutOfBoundsException(str)
                    }
                }
                str = verifyPositionArgs(start, size, "start index")
                throw IndexOutOfBoundsException(str)
            }
        }

        /**
         * Returns 0 when the permission and its app op are allowed, -1 when the permission itself
         * is denied or no package name can be found, and -2 when the permission is granted but the
         * app op mode is not 0. A permission with no app op mapping is decided by the permission
         * check alone.
         */
        fun checkAppOpPermission(context: Context, permission: String): Int {
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.getPackageName()
            // -1 is the value PackageManager uses for a denied permission, so nothing further is
            // checked.
            if (context.checkPermission(permission, myPid, myUid) == -1) {
                return -1
            }
            val permissionToOp = AppOpsManager.permissionToOp(permission)
            if (permissionToOp != null) {
                if (packageName == null) {
                    val packagesForUid = context.getPackageManager().getPackagesForUid(myUid)
                    if (packagesForUid == null || packagesForUid.size <= 0) {
                        return -1
                    }
                    packageName = packagesForUid[0]
                }
                val currentUid = Process.myUid()
                val currentPackage = context.getPackageName()
                val mode: Int
                if (currentUid == myUid && Objects.equals(currentPackage, packageName)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        val systemService =
                            context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        // A missing AppOpsManager is treated as mode 1, which counts as not
                        // allowed, and the method then returns -2.
                        var checkOpNoThrow: Int = if (systemService == null) {
                            1
                        } else {
                            systemService.checkOpNoThrow(permissionToOp, callingUid, packageName)
                        }
                        // From API 29, the op is checked for the Binder calling uid and, only if
                        // that passes, again for this process's uid under its opPackageName. Both
                        // checks must give 0 for the permission to be reported as granted.
                        if (checkOpNoThrow == 0) {
                            val opPackageName = context.opPackageName
                            checkOpNoThrow = if (systemService != null) {
                                systemService.checkOpNoThrow(permissionToOp, myUid, opPackageName)
                            } else {
                                1
                            }
                        }
                        mode = checkOpNoThrow
                    } else {
                        // Below API 29, and for a different uid or package, the op is noted as a
                        // proxy operation for packageName. This records the access as well as
                        // checking it.
                        mode = context.getSystemService(AppOpsManager::class.java)!!
                            .noteProxyOpNoThrow(permissionToOp, packageName)
                    }
                } else {
                    mode = context.getSystemService(AppOpsManager::class.java)!!
                        .noteProxyOpNoThrow(permissionToOp, packageName)
                }
                if (mode != 0) {
                    return -2
                }
            }
            return 0
        }

        /**
         * Same contract as checkArgumentInt, but failure goes through throwIllegalStateMessage, so
         * it reports an invalid state rather than an invalid argument.
         */
        fun checkStateInt(value: Int, message: String?, condition: Boolean) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage(
                Strings.lenientFormat(
                    message,
                    value
                )
            )
        }

        fun checkStateObject(obj: Any?, message: String?, condition: Boolean) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage(
                Strings.lenientFormat(
                    message,
                    obj
                )
            )
        }

        /**
         * Throws a bare IllegalStateException, with no message, when condition is false.
         */
        fun requireValidState(condition: Boolean) {
            if (condition) {
                return
            }
            throw IllegalStateException()
        }

        /**
         * Throws IllegalStateException with message.toString() when condition is false. A null
         * message gives the text "null".
         */
        fun checkStateValue(condition: Boolean, message: Any?) {
            if (!condition) {
                throw IllegalStateException(message.toString())
            }
        }

        /**
         * Same contract as checkStateInt, with two long values substituted into the message.
         */
        fun checkStateBounds(condition: Boolean, message: String?, first: Long, second: Long) {
            if (condition) {
                return
            }
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage(
                Strings.lenientFormat(
                    message,
                    first,
                    second
                )
            )
        }

        /**
         * Runs only for a remote response with _complete set and no _local_removed. The session is
         * checked before the lock attempt; when the lock is busy only "database_busy" is reported.
         * The lock covers just the pending query and is released in finally.
         */
        fun applyRemoteWatchlistSync(
            privaViaRepository: PrivaViaRepository,
            latencyCache: LatencyCache,
            remote: JSONObject?,
            now: Long
        ) {
            if (remote != null && remote.optBoolean("_complete") && !remote.has("_local_removed")) {
                privaViaRepository.checkSession(
                    latencyCache
                )
                if (DatabaseLocks.tryAcquireReadLock()) {
                    val pending = try {
                        privaViaRepository.getDao().findWatchlistOutbox(
                            latencyCache.maxSize,
                            latencyCache.currentSize,
                            latencyCache.store as String
                        )
                    } finally {
                        DatabaseLocks.releaseReadLock()
                    }
                    // Outbox rows for which ValueMatcher, built from now, returns true are dropped
                    // from the list before matching.
                    pending.removeIf(
                        ValueMatcher(
                            now,
                            5
                        )
                    )
                    if (!pending.isEmpty()) {
                        // Remote items indexed by media key and by type plus imdb id.
                        val hashMap = HashMap<Any?, Any?>()
                        // Only "movies", "shows" and "items" are scanned. Items under "items" get
                        // an empty expected type, so their own type field decides.
                        for (str in arrayOf<String>("movies", "shows", "items")) {
                            val optJSONArray =
                                remote.optJSONArray(str)
                            if (optJSONArray != null) {
                                val type = if ("movies" == str) "movie" else if ("shows" == str) "show" else ""
                                for (i in 0 until optJSONArray.length()) {
                                    val mediaId = parseMediaKey(
                                        optJSONArray.optJSONObject(i),
                                        type
                                    )
                                    if (mediaId != null) {
                                        val imdbId: String = mediaId.imdbId
                                        (hashMap.computeIfAbsent(
                                            mediaId.key(),
                                            ObjectFactory(25)
                                        ) as MutableList<Any?>).add(mediaId)
                                        // Every parsed item is indexed under mediaId.key(). Items
                                        // with both tmdb and imdb ids are also indexed under
                                        // "<type>:imdb:<imdbId>", which lets containsMatchingKey
                                        // find them through either key.
                                        if (!mediaId.tmdbId.isEmpty() && !imdbId.isEmpty()) {
                                            (hashMap.computeIfAbsent(
                                                kotlin.collections.unsigned.CommonHelpers.appendToString(
                                                    StringBuilder(),
                                                    mediaId.mediaType,
                                                    ":imdb:",
                                                    imdbId
                                                ),
                                                ObjectFactory(26)
                                            ) as MutableList<Any?>).add(mediaId)
                                        }
                                    }
                                }
                            }
                        }
                        val arrayList = ArrayList<PrivaViaOutboxEntity>()
                        // An outbox row is confirmed only when its body has no keys other than
                        // "movies" and "shows" and every item in those arrays parses and matches
                        // the remote index. At least one item must match. A bad key, a missing
                        // array, a non-matching item or any parse exception skips the row.
                        entities@ for (privaViaOutboxEntity in pending as List<PrivaViaOutboxEntity>) {
                            try {
                                val payload = JSONObject(
                                    privaViaOutboxEntity.body
                                )
                                val keys = payload.keys()
                                var matches = 0
                                while (keys.hasNext()) {
                                    val next = keys.next()
                                    if ("movies" != next && "shows" != next) {
                                        continue@entities
                                    }
                                    val items =
                                        payload.optJSONArray(next) ?: continue@entities
                                    for (i in 0 until items.length()) {
                                        val item = items.optJSONObject(i)
                                        val mediaId = parseMediaKey(
                                            item,
                                            if ("movies" == next) "movie" else "show"
                                        )
                                        if (mediaId == null || !containsMatchingKey(hashMap, mediaId)) {
                                            continue@entities
                                        }
                                        matches++
                                    }
                                }
                                // A body whose arrays are all empty leaves matches at 0, so it is
                                // not treated as confirmed.
                                if (matches <= 0) {
                                    continue
                                }
                            } catch (e: Exception) {
                                continue
                            }
                            arrayList.add(privaViaOutboxEntity)
                        }
                        if (arrayList.isEmpty()) {
                            return
                        }
                        // counts[0] is read after the transaction as the highest revision
                        // confirmed. The watchlist revision and pending count are updated only
                        // when it is positive.
                        val counts = longArrayOf(0L)
                        privaViaRepository.runInDatabase(
                            latencyCache,
                            DispatchTask(arrayList, privaViaRepository, latencyCache, now, counts, 15)
                        )
                        val confirmed: Long = counts[0]
                        if (confirmed > 0L) {
                            privaViaRepository.bumpWatchlistRevision(latencyCache, confirmed)
                            privaViaRepository.updatePending(
                                latencyCache
                            )
                        }
                        return
                    }
                } else {
                    throw PrivaViaException("database_busy")
                }
            }
        }

        /**
         * Resolves the active account first and returns silently without a dialog when
         * SyncApiException is thrown. Otherwise it asks for confirmation with a dialog tied to the
         * owner's lifecycle. Only the positive button runs the removal through DialogClickHandler3
         * with the optional runnable, and Cancel just closes the dialog.
         */
        fun confirmRemoveFromWatchlist(
            context: Context,
            owner: androidx.lifecycle.LifecycleOwner,
            runnable: Runnable?
        ) {
            val syncManager: SyncManager = SyncManager.getInstance(
                context
            )
            val account: StreamKey
            account = try {
                syncManager.sessionById(
                    SessionManager.getInstance(context)
                        .getActiveUserId()
                )
            } catch (e: SyncApiException) {
                return
            }
            val builder = DialogUtils.newBuilder(
                context
            )
            builder.setTitle(R.string.simkl_watchlist_remove)
            builder.setMessage(R.string.simkl_destructive_confirmation)
            showDialogWhileStarted(
                owner,
                DialogUtils.buildDialog(
                    builder.setPositiveButton(
                        R.string.simkl_watchlist_remove,
                        DialogClickHandler3(
                            context,
                            owner,
                            syncManager,
                            account,
                            runnable,
                            2
                        )
                    ).setNegativeButton(R.string.ui_cancel, null),
                    null
                )
            )
        }

        /**
         * A candidate must sit under mediaId.key() or under type + ":imdb:" + imdbId, and must
         * also pass JsonUtil.matches. Sharing a key is not enough. key() is searched first.
         */
        fun containsMatchingKey(map: HashMap<Any?, Any?>, mediaId: MediaId): Boolean {
            // The two keys match how applyRemoteWatchlistSync fills the map. A candidate found
            // under either key still has to pass JsonUtil.matches.
            val keys = arrayOf(mediaId.key(), mediaId.mediaType + ":imdb:" + mediaId.imdbId)
            for (i in 0 until 2) {
                val list = map[keys[i]] as List<*>?
                if (list != null) {
                    for (candidate in list as List<MediaId>) {
                        if (JsonUtil.matches(mediaId, candidate)) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Reports whether one channel would appear in the visible channel list. It returns false
         * unless the all-group setting is on and both ids are positive. Playlists that
         * AppUtils.isStalkerPlaylist rejects are answered by existsByNumber, and accepted ones by
         * looking the channel up in the catalog.
         */
        fun isChannelVisible(
            channelId: Int,
            userId: Long,
            playlistId: Long,
            context: Context,
            appDatabase: AppDatabase
        ): Boolean {
            if (AppUtils.isTvAllGroupEnabled(
                    context
                ) && userId > 0 && playlistId > 0
            ) {
                if (!AppUtils.isStalkerPlaylist(
                        appDatabase.playlistDao().findByKey(
                            playlistId
                        )
                    )
                ) {
                    return appDatabase.channelDao().existsByNumber(
                        channelId,
                        userId,
                        playlistId
                    )
                }
                val channel = CatalogRegistry.getOrCreate(context, playlistId).getChannel(channelId)
                // The catalog channel must exist, must not be hidden, and must match the user and
                // playlist through its playlistId and sourceId fields, or the method falls through
                // to false.
                if (channel != null && !channel.hidden && channel.playlistId == userId && channel.sourceId == playlistId) {
                    val groupId = channel.lastSeen
                    var groupEntity: GroupEntity? =
                        if (groupId != null) appDatabase.groupDao().getGroupById(groupId) else null
                    // A group found by lastSeen is used only if it belongs to this playlist and is
                    // LIVE. Otherwise the channel's epgName is tried as a category id.
                    if (groupEntity == null || groupEntity.playlistId != playlistId || "LIVE" != groupEntity.type) {
                        groupEntity = appDatabase.groupDao().findGroupByCategoryId(playlistId, channel.epgName)
                    }
                    // A channel with no resolvable group counts as visible, matching
                    // loadVisibleChannels.
                    if (groupEntity == null) {
                        return true
                    }
                    // A per-user visibility row overrides the group's own isVisible flag. A custom
                    // group, the all-live group or a group from another playlist falls through to
                    // false.
                    if (!groupEntity.isCustom && !AppUtils.isAllLiveGroup(groupEntity) && groupEntity.playlistId == playlistId) {
                        val visible = appDatabase.groupVisibilityDao().findVisibility(userId, groupEntity.id)
                        if (visible != null) {
                            return visible
                        }
                        return groupEntity.isVisible
                    }
                }
            }
            return false
        }
    }
}
