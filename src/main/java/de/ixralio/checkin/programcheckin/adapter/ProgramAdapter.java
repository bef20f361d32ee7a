package de.ixralio.checkin.programcheckin.adapter;

import android.content.Context;

import de.ixralio.checkin.programcheckin.model.Program;

import java.util.List;

public class ProgramAdapter extends NameAdapter<Program> {

    /**
     * Names come from getShortName, which falls back to the full name when the short name is null
     * or empty.
     */
    public ProgramAdapter(Context context, List<Program> programs) {
        super(context, programs);
    }

    @Override
    String getName(Program program) {
        return program.getShortName();
    }
}
