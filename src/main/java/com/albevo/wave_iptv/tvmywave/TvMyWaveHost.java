package com.albevo.wave_iptv.tvmywave;

import app.callbacks.EpgHost;

/**
 * Marks the fragment that hosts the TV "My Wave" screens (the EPG fragment). TvMyWaveFragment and
 * TvMyWaveSportsFragment look for it among their parent fragments; finding one means they are
 * shown inside the EPG, whose panel and tab bar they then drive. It is the same host the sports
 * preview looks up ({@link EpgHost}).
 */
public interface TvMyWaveHost extends EpgHost {
}
