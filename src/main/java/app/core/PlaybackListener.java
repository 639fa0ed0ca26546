/*
 * Receives playback progress, which is ignored by default, and playback events.
 */
package app.core;

public interface PlaybackListener {
   default void onUpdate(int positionMs, int durationMs, boolean isLive) {
   }

   void onEvent(int eventType, int param1, int param2, String errorMessage);
}
