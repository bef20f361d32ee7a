/*
 * Local Sugar ORM row for an event program, filled from server JSON keys pid, cid, name, sname,
 * start, end and max. A null object or a missing key gives 0 or null. Start and end are formatted
 * for display as "dd.MM.yyyy HH:mm". getProgramById looks up by the server pid rather than Sugar's
 * row id.
 */
package de.ixralio.checkin.programcheckin.model;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Program of the event synced from the server. pid is the server id, cid the category's; start and
 * end are in seconds since 1970.
 */
public class Program extends SugarRecord
{
    private long pid;
    private long cid;
    private String name;
    private String sname;
    private long startTime;
    private long endTime;
    /**
     * Upper guest limit read from the "max" key; 0 when the key is absent.
     */
    private long maxGuest;

    public Program() {}

    public Program(final JsonObject obj)
    {
        setProgramId((obj != null && obj.has("pid")) ? obj.get("pid").getAsLong() : 0);
        setCategory((obj != null && obj.has("cid")) ? obj.get("cid").getAsLong() : 0);
        setName((obj != null && obj.has("name")) ? obj.get("name").getAsString() : null);
        setShortName((obj != null && obj.has("sname")) ? obj.get("sname").getAsString() : null);
        setStart((obj != null && obj.has("start")) ? obj.get("start").getAsLong() : 0);
        setEnd((obj != null && obj.has("end")) ? obj.get("end").getAsLong() : 0);
        // The JSON key is "max", not the field's name.
        setMaxGuest((obj != null && obj.has("max")) ? obj.get("max").getAsLong() : 0);
    }

    public long getProgramId() { return pid; }

    public void setProgramId(final long pid) { this.pid = pid; }

    public long getCategory() { return cid; }

    public void setCategory(final long cid) { this.cid = cid; }

    public String getName() { return name; }

    public void setName(final String name) { this.name = name; }

    /**
     * The short name, or the name when there is none.
     */
    public String getShortName() { return sname != null && !sname.isEmpty() ? sname : name; }

    public void setShortName(final String sname) { this.sname = sname; }

    public long getStart() { return startTime; }

    public void setStart(final long start) { this.startTime = start; }

    public long getEnd() { return endTime; }

    public void setEnd(final long end) { this.endTime = end; }

    public long getMaxGuest() { return maxGuest; }

    public void setMaxGuest(final long maxGuest) { this.maxGuest = maxGuest; }

    public String getDateTimeStart() { return format(getStart()); }

    public String getDateTimeEnd() { return format(getEnd()); }

    private static String format(long seconds)
    {
        // Seconds are multiplied by 1000 for Date's milliseconds and shown in the device's default
        // time zone. In UTC, 3600 gives 3,600,000 ms, shown as "01.01.1970 01:00". A missing start
        // (0) shows the 1970 epoch.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    public static Program getProgramById(final long pid)
    {
        // The first of several rows with the same pid is returned; no match gives null.
        List<Program> programs = Program.find(Program.class, "pid = ?", String.valueOf(pid));
        if(!programs.isEmpty()) {
            return programs.get(0);
        }

        return null;
    }
}
