/*
 * Fixed list of the profile avatar drawable resource ids, which callers select by index.
 */
package app.core;

import com.albevo.wavetvplayer.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ProfileAvatars {
	/**
	 * Holds 55 ids in descending order, so index 0 is profil55 and index 54 is profil1. Reordering
	 * the list changes which drawable each index resolves to. The list is unmodifiable, so adding,
	 * removing or replacing an entry throws UnsupportedOperationException.
	 */
	public static final List<Integer> avatarIds = Collections.unmodifiableList(Arrays.asList(R.drawable.profil55,
			R.drawable.profil54, R.drawable.profil53, R.drawable.profil52, R.drawable.profil51, R.drawable.profil50,
			R.drawable.profil49, R.drawable.profil48, R.drawable.profil47, R.drawable.profil46, R.drawable.profil45,
			R.drawable.profil44, R.drawable.profil43, R.drawable.profil42, R.drawable.profil41, R.drawable.profil40,
			R.drawable.profil39, R.drawable.profil38, R.drawable.profil37, R.drawable.profil36, R.drawable.profil35,
			R.drawable.profil34, R.drawable.profil33, R.drawable.profil32, R.drawable.profil31, R.drawable.profil30,
			R.drawable.profil29, R.drawable.profil28, R.drawable.profil27, R.drawable.profil26, R.drawable.profil25,
			R.drawable.profil24, R.drawable.profil23, R.drawable.profil22, R.drawable.profil21, R.drawable.profil20,
			R.drawable.profil19, R.drawable.profil18, R.drawable.profil17, R.drawable.profil16, R.drawable.profil15,
			R.drawable.profil14, R.drawable.profil13, R.drawable.profil12, R.drawable.profil11, R.drawable.profil10,
			R.drawable.profil9, R.drawable.profil8, R.drawable.profil7, R.drawable.profil6, R.drawable.profil5,
			R.drawable.profil4, R.drawable.profil3, R.drawable.profil2, R.drawable.profil1));

}
