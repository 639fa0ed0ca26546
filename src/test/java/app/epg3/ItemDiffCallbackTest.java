/*
 * Builds channel rows and maps from channel id to schedule, runs DiffUtil with ItemDiffCallback,
 * and records each dispatched update as a string so a test can compare the exact sequence. Rows
 * are matched by channel id; a change in the channel object itself is dispatched with a null
 * payload, while a change only in its schedule comes with a ChannelUpdatePayload.
 */
package app.epg3;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * The guide's channel list refresh (GuideChannelAdapter.submitChannelsAndPrograms) diffs the old and new channels with their
 * now-playing schedules: only rows whose schedule changed are rebound, with a program-only payload.
 */
public class ItemDiffCallbackTest {

    /**
     * Only the id varies between channels built here, so two built with the same id compare alike
     * unless another argument is changed.
     */
    private static SimpleChannel channel(String id) {
        return new SimpleChannel(id, null, null, "http://s/" + id, "tvg" + id, false, null, 1L, 1L, null, null, null, "inherit");
    }

    /**
     * Start, stop and original times are fixed at 1000..2000, so schedules differ only by id,
     * title and icon.
     */
    private static ProgramGuideSchedule schedule(long id, String title, String icon) {
        SimpleProgram program = new SimpleProgram("p" + id, "", "", "", null, icon);
        return new ProgramGuideSchedule(id, 1000L, 2000L, new OriginalTimes(1000L, 2000L), true, title, program,
                null, "", false, null, null);
    }

    /** Runs the diff as the adapter does and lists what it dispatches. */
    private static List<String> diff(List<Object> oldChannels, Map<String, ProgramGuideSchedule> oldPrograms,
                                     List<Object> newChannels, Map<String, ProgramGuideSchedule> newPrograms) {
        List<String> events = new ArrayList<>();
        // The old map is wrapped in a new HashMap while the new one is passed as given;
        // detectMoves is true, so a reordering would show as a "move" event.
        DiffUtil.calculateDiff(new ItemDiffCallback(oldChannels, newChannels, new HashMap<>(oldPrograms), newPrograms), true)
                .dispatchUpdatesTo(new ListUpdateCallback() {
                    @Override public void onInserted(int position, int count) { events.add("insert " + position); }
                    @Override public void onRemoved(int position, int count) { events.add("remove " + position); }
                    @Override public void onMoved(int from, int to) { events.add("move " + from + ">" + to); }
                    @Override public void onChanged(int position, int count, Object payload) {
                        // A ChannelUpdatePayload is logged as "program" and anything else by its
                        // string form, so a full rebind without payload reads "null".
                        events.add("change " + position + (payload instanceof ChannelUpdatePayload ? " program" : " " + payload));
                    }
                });
        return events;
    }

    @Test
    public void onlyRowsWhoseScheduleChangedAreRebound() {
        List<Object> channels = List.of(channel("a"), channel("b"), channel("c"), channel("d"));
        Map<String, ProgramGuideSchedule> before = Map.of("a", schedule(1, "News", null), "b", schedule(2, "Film", "x.png"),
                "c", schedule(3, "Sport", null));
        Map<String, ProgramGuideSchedule> after = new HashMap<>(before);
        after.put("a", schedule(1, "News at 9", null));   // title changed
        after.put("b", schedule(2, "Film", "y.png"));     // only the program icon changed
        after.remove("c");                                // schedule gone on one side
        after.put("d", schedule(4, "Late", null));        // schedule new on one side
        // Each row differs in its own way (title, icon only, schedule removed, schedule added),
        // and every one yields a program-only change at its own position rather than a full rebind
        // or a remove and insert.
        assertEquals(List.of("change 0 program", "change 1 program", "change 2 program", "change 3 program"),
                diff(channels, before, channels, after));
        // With equal schedules on both sides nothing is dispatched.
        assertEquals(List.of(), diff(channels, before, channels, new HashMap<>(before)));
    }

    @Test
    public void rowsAreMatchedByChannelId() {
        Map<String, ProgramGuideSchedule> programs = Map.of("a", schedule(1, "News", null));
        // Because "c" is found again by its id, adding "b" between "a" and "c" shows as one insert
        // at position 1, not a change of row 1.
        assertEquals(List.of("insert 1"),
                diff(List.of(channel("a"), channel("c")), programs, List.of(channel("a"), channel("b"), channel("c")), programs));
        // a row whose own channel changed (its logo) is rebound whole
        SimpleChannel relogo = new SimpleChannel("a", null, "l.png", "http://s/a", "tvga", false, null, 1L, 1L, null, null, null, "inherit");
        // relogo differs from channel("a") only in its logo "l.png".
        assertEquals(List.of("change 0 null"), diff(List.of(channel("a")), programs, List.of(relogo), programs));
    }
}
