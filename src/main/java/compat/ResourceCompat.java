package compat;

import android.graphics.drawable.Icon;
import android.net.Uri;

import androidx.annotation.RequiresApi;

/**
 * API 28 getters of a platform {@link Icon} held as a plain object (an icon that may come from an
 * older SDK, so callers keep it untyped). Below API 28 callers use reflection instead.
 */
@RequiresApi(28)
public final class ResourceCompat {

	private ResourceCompat() {
	}

	/** Resource id of a resource icon. */
	public static int getResId(Object icon) {
		return ((Icon) icon).getResId();
	}

	/** Package that holds the resource of a resource icon. */
	public static String getResPackage(Object icon) {
		return ((Icon) icon).getResPackage();
	}

	/** Kind of icon: one of the {@code Icon.TYPE_*} values. */
	public static int getType(Object icon) {
		return ((Icon) icon).getType();
	}

	/** Content uri of a uri icon. */
	public static Uri getUri(Object icon) {
		return ((Icon) icon).getUri();
	}
}
