/*
 * A FrameLayout holding one EPGEntity; setProgram stores the program and parses its start and end
 * times as zoned date-time strings, reading its name.
 */
package com.albevo.wave_iptv;

import android.widget.FrameLayout;

import java.time.ZonedDateTime;

public class ProgramItemView extends FrameLayout {
    public EPGEntity program;

    public void setProgram (EPGEntity program) {
        this.program = program;
        ZonedDateTime zonedDateTime1 = ZonedDateTime.parse(program.startTime);
        ZonedDateTime zonedDateTime2 = ZonedDateTime.parse(program.endTime);
        String pn = this.program.programName;
        throw null;
    }

    protected ProgramItemView() {
        super(null);
    }
}
