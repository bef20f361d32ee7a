/*
 * Stores one guest's check-in state for one program as a Sugar ORM record keyed by gid and pid. It
 * also holds the check-in time in seconds, a time offset, and two flags: upload marks a change
 * waiting to be sent, and transfered marks one already sent. getSyncData gathers every row with
 * upload set and transfered clear into a JSON payload tagged with the current event id. New
 * instances start stamped with the current time.
 */
package de.ixralio.checkin.programcheckin.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.util.Config;
import de.ixralio.checkin.programcheckin.util.DateTimeHelper;
import de.ixralio.checkin.programcheckin.util.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GuestProgram extends SugarRecord
{
    private long gid;
    private long pid;
    private boolean present;
    private boolean transfered;
    private boolean upload;
    /**
     * Seconds since the epoch; 0 means no check-in time, for which getCheckinTime returns "".
     */
    private long ts;
    private int offset;
    private String type;
    private String prefix;

    public GuestProgram()
    {
        setTimestamp();
    }

    /**
     * Copies the presence from obj. Not present clears the timestamp to 0. Present adopts obj's
     * timestamp only when this row has none; for example, an own ts of 1000 stays 1000 even if obj
     * holds 2000. The offset is not copied, and upload is reset to false.
     */
    public void setFromObject(final GuestProgram obj)
    {
        boolean present = obj.getPresent();
        setPresent(present);

        if(!present)
        {
            setTimestamp(0);
        } else {
            if(getTimestamp() == 0) {
                setTimestamp(obj.getTimestamp());
            }
        }

        setUpload(false);
    }

    public void setGid(final long id)
    {
        this.gid = id;
    }

    public long getGid()
    {
        return gid;
    }

    public void setPid(final long id)
    {
        this.pid = id;
    }

    public long getPid()
    {
        return pid;
    }

    public void setPresent(final boolean present)
    {
        this.present = present;
    }

    public boolean getPresent()
    {
        return present;
    }

    public void setTransfered(final boolean transfered)
    {
        this.transfered = transfered;
    }

    public boolean getTransfered()
    {
        return transfered;
    }

    public void setUpload(final boolean upload)
    {
        this.upload = upload;
    }

    public boolean getUpload()
    {
        return upload;
    }

    public void setTimestamp()
    {
        // The milliseconds are divided by 1000 so that ts is in seconds, and the offset is
        // recorded together with it.
        ts = Calendar.getInstance().getTimeInMillis() / 1000;
        offset = DateTimeHelper.getOffsetMinutes();
    }

    /**
     * Sets only ts and leaves offset unchanged.
     */
    public void setTimestamp(long ts)
    {
        this.ts = ts;
    }

    public long getTimestamp()
    {
        return this.ts;
    }

    public int getOffset() { return this.offset; }

    public void setOffset(final int offset) { this.offset = offset; }

    public void setType(final String type) { this.type = type; }

    private String getType() { return this.type; }

    public void setPrefix(final String prefix) { this.prefix = prefix; }

    private String getPrefix() { return this.prefix; }

    public static long getCountByProgram(Program program)
    {
        return GuestProgram.count(GuestProgram.class, "pid = ?", new String[]{String.valueOf(program.getProgramId())});
    }

    public static long getCountPresentByProgram(Program program)
    {
        // Booleans are stored as integers, so present is compared with 1.
        return GuestProgram.count(GuestProgram.class, "pid = ? AND present = 1", new String[]{String.valueOf(program.getProgramId())});
    }

    public static GuestProgram getById(final long gid, final long pid)
    {
        List<GuestProgram> guests = GuestProgram.find(GuestProgram.class, "gid = ? AND pid = ?", String.valueOf(gid), String.valueOf(pid));
        if(!guests.isEmpty()) {
            return guests.get(0);
        }

        return null;
    }

    /**
     * If loading or converting the pending rows throws, data keeps whatever was added before the
     * failure, and the payload is still returned with the event id.
     */
    public static JsonObject getSyncData(final Settings settings) {
        JsonArray data = new JsonArray();
        try {
            List<GuestProgram> items = GuestProgram.getItemsToUpload();
            for(GuestProgram item : items)
            {
                data.add(item.getJsonObject());
            }
        } catch (Exception e) { /*noop*/ }

        JsonObject syncData = new JsonObject();
        syncData.addProperty("event", settings.getEventId());
        syncData.add("data", data);

        if(settings.isDebug()) {
            Log.i(Config.LOG_TAG, "SyncData: " + syncData);
        }

        return syncData;
    }

    public static List<GuestProgram> getItemsToUpload() {
        // Pending rows are those marked for upload and not yet transferred.
        return GuestProgram.find(GuestProgram.class, "upload = 1 AND transfered = 0");
    }

    /**
     * The keys are the short names sent in the sync payload: pr carries the pid, and pst is 1 or 0
     * for presence.
     */
    public JsonObject getJsonObject()
    {
        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("id", getId());
        dataObj.addProperty("pr", getPid());
        dataObj.addProperty("gid", getGid());
        dataObj.addProperty("pst", getPresent() ? 1 : 0);
        dataObj.addProperty("ts", getTimestamp());
        dataObj.addProperty("offset", getOffset());
        dataObj.addProperty("type", getType());
        dataObj.addProperty("prefix", getPrefix());

        return dataObj;
    }

    public String getCheckinTime(final Context context)
    {
        if(getTimestamp() == 0) {
            return "";
        }

        // The English locale fixes how the pattern is formatted. ts is in seconds, so it is
        // multiplied by 1000 for Date and shown in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH);
        Date d = new Date(getTimestamp() * 1000);
        return String.format(Locale.getDefault(), context.getString(R.string.checkin), dateFormat.format(d));
    }

    @Override
    public String toString()
    {
        return "id: " + getId() +
                ", gid: " + getGid() +
                ", pid: " + getPid() +
                " , present: " + getPresent();
    }
}
