/*
 * Gson fills the private fields from the server's sync answer, and the rows stay raw until a
 * getter wraps one. Each count getter gives a list's size and treats a list missing from the
 * answer as empty. Each indexed getter builds a new model from the row at that index on every
 * call, with no caching, so call it only with an index below the matching count. Registrations are
 * read key by key, and missing optional keys get defaults.
 */
package de.ixralio.checkin.programcheckin.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The server's answer to a sync, read by Gson. Each row stays a JsonObject until it is asked for,
 * then becomes its model; a registration carries the keys GuestProgram.getJsonObject writes.
 */
public class SyncResponse {

    private boolean success;
    private long eventId;
    private String eventName;
    private String timezone;
    private List<JsonObject> events;
    private List<JsonObject> guests;
    private List<JsonObject> categories;
    private List<JsonObject> programs;
    private List<JsonObject> guestPrograms;

    public boolean isSuccess() { return success; }

    public long getEventId() { return eventId; }

    public String getEventName() { return eventName; }

    public String getTimezone() { return timezone; }

    /**
     * A list key missing from the JSON leaves the field null, so it counts as 0 and a caller's
     * loop runs zero times instead of throwing.
     */
    private static int count(List<JsonObject> list) { return list != null ? list.size() : 0; }

    public int getCountEvents() { return count(events); }

    /**
     * The indexed getters do no bounds or null check, so an index at or past the count, or a
     * missing list, throws.
     */
    public Event getEvent(int i) { return new Event(events.get(i)); }

    public int getCountGuest() { return count(guests); }

    public Guest getGuest(int i) { return new Guest(guests.get(i)); }

    public int getCountCategory() { return count(categories); }

    public Category getCategory(int i) { return new Category(categories.get(i)); }

    public int getCountProgram() { return count(programs); }

    public Program getProgram(int i) { return new Program(programs.get(i)); }

    public int getCountGuestProgram() { return count(guestPrograms); }

    public GuestProgram getGuestProgram(int i) {
        JsonObject obj = guestPrograms.get(i);
        GuestProgram guestProgram = new GuestProgram();
        // "gid" and "pr" are required: Gson's get returns null for a missing key, so a row without
        // either throws here.
        guestProgram.setGid(obj.get("gid").getAsLong());
        guestProgram.setPid(obj.get("pr").getAsLong());
        // Present only when "pst" is exactly 1; a missing key or any other number, such as 0 or 2,
        // gives false.
        guestProgram.setPresent(obj.has("pst") && obj.get("pst").getAsInt() == 1);
        // A missing "ts" or "offset" becomes 0 rather than failing the row.
        guestProgram.setTimestamp(obj.has("ts") ? obj.get("ts").getAsLong() : 0);
        guestProgram.setOffset(obj.has("offset") ? obj.get("offset").getAsInt() : 0);
        return guestProgram;
    }
}
