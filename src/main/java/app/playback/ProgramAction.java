package app.playback;

import app.epg3.ProgramGuideSchedule;

/**
 * One action offered for a program: kind 1 sets a reminder, kind 2 records. labelRes is the
 * string shown for it and time the moment the action refers to (-1 when none).
 */
public final class ProgramAction {
    public final int kind;
    public final int labelRes;
    public final ProgramGuideSchedule program;
    public final long time;

    public ProgramAction(int kind, int labelRes, ProgramGuideSchedule program, long time) {
        this.kind = kind;
        this.labelRes = labelRes;
        this.program = program;
        this.time = time;
    }
}
