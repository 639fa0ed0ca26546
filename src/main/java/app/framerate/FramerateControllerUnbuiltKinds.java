// Members of FramerateController that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.framerate;

import android.content.Context;
import android.os.Build;

import app.core.DeviceUiUtils;
import app.epg3.FrameRateManager;

import com.albevo.wave_iptv.EpgFragment;

import core.DeviceQuirksWorkaround2;

import stalker.StalkerUtils;

/**
 * The recovered body of FramerateController.updateDeviceWorkaround, same shape: it reads
 * core.DeviceQuirksWorkaround2, which exists nowhere in the tree.
 */
public final class FramerateControllerUnbuiltKinds {
    public FrameRateManager displayModeSwitcher;
    public Object host;

    public final void updateDeviceWorkaround(boolean enabled) {
        FrameRateManager manager = displayModeSwitcher;
        if (manager == null) return;
        boolean fallbackAllowed = false;
        if (enabled) {
            Context ctx = host.requireAppContext();
            String streamUrl = ((EpgFragment) host.primary).currentStreamUrl;
            DeviceQuirksWorkaround2.initialize(ctx.getApplicationContext());
            if (DeviceQuirksWorkaround2.workaroundEnabled) {
                if (Build.VERSION.SDK_INT == 30) {
                    if (!StalkerUtils.isArchiveUri(streamUrl)) {
                        String lower = DeviceUiUtils
                            .INSTANCE.lowercaseOrEmpty(streamUrl);
                        if (lower.length() != 0
                            && !lower.contains("/movie/")
                            && !lower.contains("/series/")
                            && !lower.contains("/timeshift/")
                            && !lower.contains("/catchup/")
                            && !lower.contains("/replay/")
                            && !lower.contains("timeshift=")
                            && !lower.contains("catchup=")
                            && !(lower.contains("start=") && lower.contains("duration="))) {
                            String mfg = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.MANUFACTURER);
                            String brand = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.BRAND);
                            String model = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.MODEL);
                            String codename = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.DEVICE);
                            String device = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.PRODUCT);
                            fallbackAllowed = mfg.contains("nvidia")
                                || brand.contains("nvidia")
                                || model.contains("shield")
                                || codename.contains("foster")
                                || codename.contains("darcy")
                                || device.contains("shield")
                                || device.contains("foster")
                                || device.contains("darcy");
                        }
                    }
                }
            }
        }
        manager.allowModeSwitch = fallbackAllowed;
    }
}
