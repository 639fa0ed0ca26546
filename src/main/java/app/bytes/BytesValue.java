/*
 * Wraps a byte array as a value object. It keeps its own copy of the array and compares, hashes
 * and prints by content, printing as hex inside "Bytes(...)".
 */
package app.bytes;

import androidx.recyclerview.widget.ThrowHelpers;

import com.google.crypto.tink.subtle.Hex;

import java.util.Arrays;

public final class BytesValue {
	/**
	 * A null array is reported through ThrowHelpers.throwNullPointer; the trailing return is
	 * reached only if that call returns.
	 */
	public static BytesValue wrap(byte[] data) {
		if (data != null)
			return new BytesValue(data, data.length);
		else
			ThrowHelpers.throwNullPointer("data must be non-null");
		return null;
	}

	public final byte[] bytes;

	/**
	 * Copies the first length bytes. A length larger than the source array makes arraycopy throw.
	 */
	public BytesValue(byte[] bytes, int length) {
		this.bytes = new byte[length];
		System.arraycopy(bytes, 0, this.bytes, 0, length);
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof BytesValue)) {
			return false;
		}
		BytesValue o = (BytesValue) other;
		return Arrays.equals(o.bytes, this.bytes);
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public final String toString() {
		return "Bytes(" + Hex.encode(bytes) + ")";
	}
}
