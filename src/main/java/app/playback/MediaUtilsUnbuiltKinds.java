// Members of MediaUtils that nothing in this tree calls or implements and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.playback;

import drag.DraggableItem;
import ordering.SortEntry;

/** MediaUtils.swapElements and MediaUtils.onDragReleased, same shape. */
public abstract class MediaUtilsUnbuiltKinds {

   public static void swapElements(SortEntry[] entries, int first, int second) {
      SortEntry swapped = entries[first];
      entries[first] = entries[second];
      entries[second] = swapped;
   }

   public abstract void onDragReleased(DraggableItem item, float velocityX, float velocityY);
}
