/*
 * Stores events as Sugar ORM records that can be built from server JSON, looked up by row id or by
 * eid, listed by name, and passed between Android components as a Parcelable. The JSON constructor
 * and load read the name, eid, cached and date keys, and any key that is missing falls back to
 * null, 0 or false. writeToParcel and readFromParcel must keep the same field order, because the
 * parcel is read back strictly in sequence.
 */
package de.ixralio.checkin.programcheckin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.orm.query.Select;

import java.util.List;

public class Event extends SugarRecord implements Parcelable
{
    public final static String EXTRA_OPTION = "option";
    private String name;
    private boolean cached;
    private String date;
    private long eid;

    public Event() {}

    public Event(final JsonObject obj)
    {
        setEid((obj != null && obj.has("eid")) ? obj.get("eid").getAsLong() : 0);
        load(obj);
    }

    /**
     * A null obj or an absent key yields null, 0 or false for that field, so an empty JSON object
     * produces an event with eid 0.
     */
    private void load(final JsonObject obj)
    {
        setName((obj != null && obj.has("name")) ? obj.get("name").getAsString() : null);
        setEid((obj != null && obj.has("eid")) ? obj.get("eid").getAsLong() : 0);
        setCached(obj != null && obj.has("cached") && obj.get("cached").getAsBoolean());
        setDate((obj != null && obj.has("date")) ? obj.get("date").getAsString() : null);
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public long getEid()
    {
        return eid;
    }

    public void setEid(final long eid)
    {
        this.eid = eid;
    }

    public boolean getCached()
    {
        return cached;
    }

    private void setCached(final boolean cached) {
        this.cached = cached;
    }

    public String getDate()
    {
        return date;
    }

    private void setDate(String date)
    {
        this.date = date;
    }

    /**
     * Matches Sugar's own row id, not eid, and returns the first row found or null.
     */
    public static Event getOptionById(long id) {
        List<Event> options = Event.find(Event.class, "id = ?", String.valueOf(id));
        if(!options.isEmpty()) {
            return options.get(0);
        }

        return null;
    }

    /**
     * eid is the id taken from the JSON; if several rows share it, only the first is returned, and
     * null is returned when none match.
     */
    public static Event getEventByEid(final long eid) {
        List<Event> options = Event.find(Event.class, "eid = ?", String.valueOf(eid));
        if(!options.isEmpty()) {
            return options.get(0);
        }

        return null;
    }

    public static List<Event> getList() {
        // The orderBy text goes into the SQL ORDER BY clause, so the list is sorted by name using
        // the database's collation.
        return Select.from(Event.class).orderBy("name ASC").list();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:");
        builder.append(getId());
        builder.append(": eid: ");
        builder.append(getEid());
        builder.append(", name: ");
        builder.append(getName());
        builder.append(", cached: ");
        builder.append(getCached());
        builder.append(", date: ");
        builder.append(getDate());

        return builder.toString();
    }


    /**************************************
     *
     * Parcelable
     *
     *************************************/

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    private Event(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields are written in the exact order that readFromParcel reads them; adding a field means
     * adding it at the same position in both.
     */
    public void writeToParcel(Parcel out, int flag)
    {
        // getId returns a boxed Long, null for an unsaved event; writeValue keeps that null.
        out.writeValue(getId());
        out.writeLong(getEid());
        out.writeString(getName());
        // The flag is written as 1 or 0, and readFromParcel treats only 1 as true.
        out.writeInt(getCached() ? 1: 0);
        out.writeString(getDate());
    }

    private void readFromParcel(Parcel in)
    {
        // readValue returns the boxed Long, or null when writeValue stored a null id, so an
        // unsaved event stays unsaved after the round trip.
        setId((Long) in.readValue(Long.class.getClassLoader()));
        setEid(in.readLong());
        setName(in.readString());
        setCached(in.readInt() == 1);
        setDate(in.readString());
    }
}
