/*
 * Callback that takes a list together with two int values.
 */
package app.ratings;

import java.util.ArrayList;

public interface RangeConsumer {
    void accept(ArrayList items, int first, int second);
}
