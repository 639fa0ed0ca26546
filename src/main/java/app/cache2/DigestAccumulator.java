/*
 * Keeps loosely typed fields that its methods read in different ways: finish treats buffer and
 * getValidIds as byte arrays and digest as an i_2, the list methods treat buffer as a list of
 * ErrorDetails, addEntry reads getValidIds as a Long and digest as a String, and updateViewOffset
 * reads getValidIds as a View. Callers must set the fields to match the methods they call, or the
 * casts fail.
 */
package app.cache2;

import android.view.View;

import app.ui.state.ErrorDetails;
import com.google.protobuf.ThrowHelper;
import og.i_2;
import com.google.android.material.animation.AnimationUtils;
import w0.ViewHolderEntry;
import w0.u1_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class DigestAccumulator {

    public DigestAccumulator() {
    }

    public int allIdsPositive;
    public int sequence;
    public Object digest;
    public Object buffer;
    public Object getValidIds;

    /**
     * Sets only the byte-array and digest fields; allIdsPositive and sequence keep their default
     * of 0.
     */
    public DigestAccumulator(byte[] iArr, byte[] bArr, final i_2 digest) {
        this.buffer = iArr;
        this.getValidIds = bArr;
        this.digest = digest;
    }

    public final boolean hasOnlyValidIds() {
        ArrayList<ErrorDetails> arrayList = (ArrayList<ErrorDetails>) this.buffer;
        // An empty list reports false rather than passing vacuously.
        if (arrayList.isEmpty()) {
            return false;
        }
        for (final ErrorDetails errorDetails : arrayList) {
            final Long timestamp = errorDetails.timestamp;
            // One entry with a missing, zero or negative timestamp makes the whole check fail.
            if (timestamp == null || timestamp <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Input order: buffer, all four bytes of allIdsPositive high first, the low two bytes of
     * sequence high first, a 0xFF byte, then getValidIds. Example: sequence 0x10203 contributes
     * 0x02, 0x03. z10 advances sequence only after output. When the space after i10 is below
     * digest.c(), ThrowHelper.throwIllegalArgument is called instead.
     */
    public final void finish(byte[] bArr, int i10, boolean z10) {
        final i_2 digest = (i_2) this.digest;
        if (bArr.length - i10 >= digest.c()) {
            digest.update((byte[]) this.buffer, 0, ((byte[]) this.buffer).length);
            digest.a((byte) (this.allIdsPositive >>> 24));
            digest.a((byte) (this.allIdsPositive >>> 16));
            digest.a((byte) (this.allIdsPositive >>> 8));
            digest.a((byte) this.allIdsPositive);
            digest.a((byte) (this.sequence >>> 8));
            digest.a((byte) this.sequence);
            // This is the marker
            digest.a((byte) -1);
            digest.update((byte[]) this.getValidIds, 0, ((byte[]) this.getValidIds).length);
            digest.e(i10, bArr);
            // With z10 false sequence is unchanged, so a repeated call feeds the same bytes again.
            if (z10) {
                this.sequence++;
                return;
            }
            return;
        }
        ThrowHelper.throwIllegalArgument("target length is less than digest size.");
    }

    public final void addEntry(final String str, final Throwable th2) {
        ArrayList<ErrorDetails> arrayList = (ArrayList<ErrorDetails>) this.buffer;
        // A non-positive code adds nothing; otherwise at most one entry per code is kept, because
        // an existing entry with the same code returns early.
        if (this.allIdsPositive <= 0) {
            return;
        }
        Iterator<ErrorDetails> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().code == this.allIdsPositive) {
                return;
            }
        }
        arrayList.add(new ErrorDetails(this.allIdsPositive, this.sequence, (Long) this.getValidIds, (String) this.digest, str, th2));
    }

    public final Set validIds() {
        // Keeps positive timestamps in first-seen order with duplicates collapsed; the returned
        // set cannot be modified.
        final LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator<ErrorDetails> iterator = ((ArrayList)this.buffer).iterator();
        while (iterator.hasNext()) {
            ErrorDetails errorDetails = iterator.next();
            if (errorDetails.timestamp != null && errorDetails.timestamp > 0) {
                linkedHashSet.add(errorDetails.timestamp);
            }
        }
        return Collections.unmodifiableSet(linkedHashSet);
    }

    public final void updateViewOffset(u1_2 w, List<ViewHolderEntry> list) {
        Iterator<ViewHolderEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            ViewHolderEntry entry = iterator.next();
            // Only the first entry with bit 8 of its type mask set is applied; if no entry has it,
            // the view is left unchanged.
            if ((entry.impl.getTypeMask() & 8) != 0) {
                ((View)getValidIds).setTranslationY(AnimationUtils.interpolate(this.sequence, 0, entry.impl.getFraction()));
                return;
            }
        }
    }

}
