package app.adapters;

import com.albevo.wave_iptv.entity.UserEntity;

/**
 * The host of the profile lock list (ProfileLockAdapter). A row's switch hands its profile to
 * checkUserLock after the user toggles it.
 */
public interface ProfileLockScreen {

    void checkUserLock(UserEntity user);
}
