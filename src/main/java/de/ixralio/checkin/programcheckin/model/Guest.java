/*
 * Stores guests as Sugar ORM records that are filled from server JSON and turned back into JSON
 * for upload. They can be found by row id, by code (gbc or xbc), or by prefix searches limited to
 * a list of gids. A guest whose gpi is positive is an escort, and its parent is the guest whose
 * gid equals that gpi. hasEscorts counts the rows whose gpi equals this guest's gid. getFullName
 * builds a display name from title, first and last name, plus an honorific when Settings allow it.
 * writeToParcel and readFromParcel share a fixed field order.
 */
package de.ixralio.checkin.programcheckin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.orm.query.Select;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.util.Settings;

import java.util.List;
import java.util.Random;

public class Guest extends SugarRecord implements Parcelable
{
    public final static String EXTRA_GUEST = "guest";

    public final static int GUEST_ADD = 900;
    public final static int GUEST_EDIT = 999;

    /**
     * Status codes kept in gst; they are loaded from JSON and sent back unchanged by
     * getJsonObject.
     */
    public final static int STATUS_NEW = 10;
    public final static int STATUS_INVITED = 20;
    public final static int STATUS_REGISTERED = 25;
    public final static int STATUS_CONFIRMED = 30;
    public final static int STATUS_CANCELED = 40;
    public final static int STATUS_CANCELED_SENT = 42;
    public final static int STATUS_CANCELED_CONFIRMED = 44;
    public final static int STATUS_PRESENT = 50;

    public static String[] columns = {"_id", "gid", "pta", "pfn", "pln", "pco", "gst", "gbc"};

    private long gid;
    /**
     * For an escort this holds the parent guest's gid; it is 0 for a top-level guest, as isEscort
     * checks.
     */
    private long gpi;
    private int gst;
    private String gbc;
    private String xbc;
    private String g01;
    private String g02;
    private String g03;
    private String g04;
    private String g05;
    private int pgd;
    private String pfn;
    private String pln;
    private String pta;
    private String pth;
    private String pco;

    public Guest() {}

    public Guest(final JsonObject obj)
    {
        setGid((obj != null && obj.has("gid")) ? obj.get("gid").getAsLong() : 0);
        load(obj);
    }

    private void load(final JsonObject obj)
    {
        // Unlike the other keys, gpi is also checked for a JSON null, because getAsLong would
        // throw on one; a null parent therefore maps to 0.
        setGpi((obj != null && obj.has("gpi") && !obj.get("gpi").isJsonNull()) ? obj.get("gpi").getAsLong() : 0);
        setGst((obj != null && obj.has("gst")) ? obj.get("gst").getAsInt() : 0);
        setGbc((obj != null && obj.has("gbc")) ? obj.get("gbc").getAsString() : null);
        setXbc((obj != null && obj.has("xbc")) ? obj.get("xbc").getAsString() : null);
        setG01((obj != null && obj.has("g01")) ? obj.get("g01").getAsString() : null);
        setG02((obj != null && obj.has("g02")) ? obj.get("g02").getAsString() : null);
        setG03((obj != null && obj.has("g03")) ? obj.get("g03").getAsString() : null);
        setG04((obj != null && obj.has("g04")) ? obj.get("g04").getAsString() : null);
        setG05((obj != null && obj.has("g05")) ? obj.get("g05").getAsString() : null);
        setPgd((obj != null && obj.has("pgd")) ? obj.get("pgd").getAsInt() : 0);
        setPfn((obj != null && obj.has("pfn")) ? obj.get("pfn").getAsString() : null);
        setPln((obj != null && obj.has("pln")) ? obj.get("pln").getAsString() : null);
        setPta((obj != null && obj.has("pta")) ? obj.get("pta").getAsString() : null);
        setPth((obj != null && obj.has("pth")) ? obj.get("pth").getAsString() : null);
        setPco((obj != null && obj.has("pco")) ? obj.get("pco").getAsString() : null);
    }

    /**
     * gid and gst are always sent; other fields are sent only when non-null, and pgd only when
     * non-zero. gpi is never included. Because getPfn, getPln and getPta never return null, pfn,
     * pln and pta are always present, as "" when unset.
     */
    public JsonObject getJsonObject()
    {
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("gid", getGid());
        dataObject.addProperty("gst", getGst());

        if(getGbc() != null) {
            dataObject.addProperty("gbc", getGbc());
        }

        if(getXbc() != null) {
            dataObject.addProperty("xbc", getXbc());
        }

        if(getG01() != null) {
            dataObject.addProperty("g01", getG01());
        }

        if(getG02() != null) {
            dataObject.addProperty("g02", getG02());
        }

        if(getG03() != null) {
            dataObject.addProperty("g03", getG03());
        }

        if(getG04() != null) {
            dataObject.addProperty("g04", getG04());
        }

        if(getG05() != null) {
            dataObject.addProperty("g05", getG05());
        }

        if(getPgd() != 0) {
            dataObject.addProperty("pgd", getPgd());
        }

        if(getPfn() != null) {
            dataObject.addProperty("pfn", getPfn());
        }

        if(getPln() != null) {
            dataObject.addProperty("pln", getPln());
        }

        if(getPta() != null) {
            dataObject.addProperty("pta", getPta());
        }

        if(getPth() != null) {
            dataObject.addProperty("pth", getPth());
        }

        if(getPco() != null) {
            dataObject.addProperty("pco", getPco());
        }

        return dataObject;
    }


    /**************************************
     *
     * GETTER & SETTER
     *
     *************************************/

    public long getGid()
    {
        return gid;
    }

    public void setGid(final long gid)
    {
        this.gid = gid;
    }

    private long getGpi()
    {
        return gpi;
    }

    private void setGpi(long gpi)
    {
        this.gpi = gpi;
    }

    public int getGst()
    {
        return gst;
    }

    private void setGst(int gst)
    {
        this.gst = gst;
    }

    public String getGbc()
    {
        return gbc;
    }

    public void setGbc(String gbc)
    {
        this.gbc = gbc;
    }

    public String getXbc()
    {
        return xbc;
    }

    public void setXbc(String xbc)
    {
        this.xbc = xbc;
    }

    public String getG01()
    {
        return g01;
    }

    private void setG01(String g01)
    {
        this.g01 = g01;
    }

    public String getG02()
    {
        return g02;
    }

    private void setG02(String g02)
    {
        this.g02 = g02;
    }

    public String getG03()
    {
        return g03;
    }

    private void setG03(String g03)
    {
        this.g03 = g03;
    }

    public String getG04()
    {
        return g04;
    }

    private void setG04(String g04)
    {
        this.g04 = g04;
    }

    public String getG05()
    {
        return g05;
    }

    private void setG05(String g05)
    {
        this.g05 = g05;
    }

    private int getPgd()
    {
        return pgd;
    }

    private void setPgd(int pgd)
    {
        this.pgd = pgd;
    }

    public String getPfn()
    {
        // Returns "" instead of null so that name formatting never prints "null".
        return pfn != null ? pfn : "";
    }

    public void setPfn(String pfn)
    {
        this.pfn = pfn;
    }

    public String getPln()
    {
        // Same rule as getPfn: an empty string stands in for null.
        return pln != null ? pln : "";
    }

    public void setPln(String pln)
    {
        this.pln = pln;
    }

    public String getPta()
    {
        return pta != null ? pta : "";
    }

    private void setPta(String pta)
    {
        this.pta = pta;
    }

    private String getPth()
    {
        return pth;
    }

    private void setPth(String pth)
    {
        this.pth = pth;
    }

    public String getPco()
    {
        return pco;
    }

    private void setPco(String pco)
    {
        this.pco = pco;
    }

    private boolean isEscort() {
        // Any positive gpi marks an escort; 0, which also covers a missing or JSON-null value,
        // marks a top-level guest.
        return getGpi() > 0;
    }

    public Guest getParentGuest() {
        if(isEscort()) {
            // The parent is looked up by gid, the server id, not by the local row id.
            List<Guest> guests = Guest.find(Guest.class, "gid = ?", String.valueOf(getGpi()));
            if (!guests.isEmpty()) {
                return guests.get(0);
            }
        }

        return null;
    }

    public String getFullName(final Context context) {
        final Settings settings = new Settings(context);
        // With title "Dr.", honorific "MBA" and the honor setting on, the result is "Dr. " + the
        // formatted first and last name + ", MBA"; an empty title adds no leading space.
        String name = String.format(context.getString(R.string.guest_name), getPfn(), getPln());
        if(!getPta().isEmpty())
            name = getPta() + " " + name;
        if(settings.getShowTitleHonor() && getPth() != null && !getPth().isEmpty()) {
            name += ", " + getPth();
        }

        return name;
    }

    public boolean hasEscorts() {
        // True only for a guest with a server id that is not itself an escort and has at least one
        // escort; the database query runs only when the first two checks pass.
        return getGid() > 0 && getGpi() <= 0 && getEscortCount() > 0;
    }

    private int getEscortCount() {
        // Loads every matching row and counts the list, so the cost grows with the number of
        // escorts.
        return Guest.find(Guest.class, "gpi = ?", String.valueOf(getGid())).size();
    }

    /**
     * Picks a random guest that has a non-empty gbc. The offset is drawn from 0 to the count of
     * all guests, not only those with a code. For example, with 10 guests and 4 codes, an offset
     * of 7 finds nothing, so the second query returns every coded guest in random order and the
     * first one is used.
     */
    public static Guest getDebugGuest() {
        Random random = new Random();
        int rand = random.nextInt((int) Guest.count(Guest.class) + 1);
        // The limit text "offset, 1" is SQLite's skip-then-take form: it skips rand rows and
        // returns one.
        List<Guest> guest = Select.from(Guest.class).where("LENGTH(gbc) > 0").limit(rand + ", 1").list();
        if(!guest.isEmpty()) {
            return guest.get(0);
        } else {
            guest = Select.from(Guest.class).where("LENGTH(gbc) > 0").orderBy("RANDOM()").list();
            if(!guest.isEmpty()) {
                return guest.get(0);
            }
        }

        return null;
    }

    public static Guest getGuestById(final long id)
    {
        List<Guest> guests = Guest.find(Guest.class, "id = ?", String.valueOf(id));

        if(!guests.isEmpty()) {
            return guests.get(0);
        }

        return null;
    }

    public static Guest getGuestByCode(final String code)
    {
        // A code matches either the gbc or the xbc column; the first matching row wins, and null
        // is returned when none match.
        List<Guest> guests = Guest.find(Guest.class, "gbc = ? OR xbc = ?", code, code);
        if(!guests.isEmpty()) {
            return guests.get(0);
        }

        return null;
    }

    public static List<Guest> getList()
    {
        return Select.from(Guest.class).orderBy("pln ASC, pfn ASC").list();
    }

    /**
     * A "%" is appended, so every column is a prefix match; for example "Mei" finds "Meier". ids
     * goes into the SQL as written and must be a comma-separated list of gids such as "3,5,8".
     * With advanced set, pco is searched as well.
     */
    public static List<Guest> findGuests(String term, final String ids, boolean advanced) {
        term = term + "%";

        if(advanced) {
            return Guest.find(Guest.class, "gid IN (" + ids + ") AND (pfn LIKE ? OR " +
                            "pln LIKE ? OR gbc LIKE ? OR xbc LIKE ? OR pco LIKE ?)",
                            term, term, term, term, term);
        } else {
            return Guest.find(Guest.class, "gid IN (" + ids + ") AND (pfn LIKE ? OR " +
                    "pln LIKE ? OR gbc LIKE ? OR xbc LIKE ?)",
                    term, term, term, term);
        }
    }

    /**
     * Same search as findGuests, restricted to guests whose gid is not in ids.
     */
    public static List<Guest> findGuestsNotInIds(String term, final String ids, boolean advanced) {
        term = term + "%";

        if(advanced) {
            return Guest.find(Guest.class, "gid NOT IN (" + ids + ") AND (pfn LIKE ? OR " +
                            "pln LIKE ? OR gbc LIKE ? OR xbc LIKE ? OR pco LIKE ?)",
                    term, term, term, term, term);
        } else {
            return Guest.find(Guest.class, "gid NOT IN (" + ids + ") AND (pfn LIKE ? OR " +
                            "pln LIKE ? OR gbc LIKE ? OR xbc LIKE ?)",
                    term, term, term, term);
        }
    }

    public static List<Guest> getListByProgram(final String ids)
    {
        // ids is inserted as written and must be a comma-separated gid list.
        return Guest.find(Guest.class, "gid IN (" + ids + ")");
    }

    public static List<Guest> getListNotByProgram(final String ids)
    {
        return Guest.find(Guest.class, "gid NOT IN (" + ids + ")");
    }

    public static List<Guest> getEscorts(final long id) {
        // The argument has no wildcard, so LIKE here matches rows whose gpi text equals id; the
        // escorts come back sorted by last name, then first name.
        return Select.from(Guest.class).where("gpi LIKE ?", new String[]{String.valueOf(id)}).orderBy("pln ASC, pfn ASC").list();
    }

    public static List<GuestProgram> getProgramForGuest(final Guest guest, final Program program) {
        // Pairs the guest's gid with the program's getProgramId, both as string arguments.
        return Select.from(GuestProgram.class).where("gid = ? AND pid = ?", new String[] {String.valueOf(guest.getGid()), String.valueOf(program.getProgramId())}).orderBy("pid ASC").list();
    }

    @Override
    public String toString()
    {
        // pta and pth are left out, and the name getters show "" rather than null.
        return "id:" + getId() +
                ": gid: " + getGid() +
                "gpi: " + getGpi() +
                ", gst: " + getGst() +
                ", gbc: " + getGbc() +
                ", xbc: " + getXbc() +
                ", pgd: " + getPgd() +
                ", pfn: " + getPfn() +
                ", pln: " + getPln() +
                ", pco: " + getPco() +
                ", g01: " + getG01() +
                ", g02: " + getG02() +
                ", g03: " + getG03() +
                ", g04: " + getG04() +
                ", g05: " + getG05();
    }

    /**************************************
     *
     * Parcelable
     *
     *************************************/

    public static final Parcelable.Creator<Guest> CREATOR = new Parcelable.Creator<Guest>() {
        public Guest createFromParcel(Parcel in) {
            return new Guest(in);
        }

        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };

    private Guest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Field order must match readFromParcel. getPfn, getPln and getPta write "" for null, so
        // after a round trip those fields hold "" instead of null.
        out.writeLong(getId());
        out.writeLong(getGid());
        out.writeLong(getGpi());
        out.writeInt(getGst());
        out.writeString(getGbc());
        out.writeString(getXbc());
        out.writeString(getG01());
        out.writeString(getG02());
        out.writeString(getG03());
        out.writeString(getG04());
        out.writeString(getG05());
        out.writeInt(getPgd());
        out.writeString(getPfn());
        out.writeString(getPln());
        out.writeString(getPta());
        out.writeString(getPth());
        out.writeString(getPco());
    }

    private void readFromParcel(Parcel in)
    {
        // Reads back in the same order that writeToParcel wrote.
        setId(in.readLong());
        setGid(in.readLong());
        setGpi(in.readLong());
        setGst(in.readInt());
        setGbc(in.readString());
        setXbc(in.readString());
        setG01(in.readString());
        setG02(in.readString());
        setG03(in.readString());
        setG04(in.readString());
        setG05(in.readString());
        setPgd(in.readInt());
        setPfn(in.readString());
        setPln(in.readString());
        setPta(in.readString());
        setPth(in.readString());
        setPco(in.readString());
    }
}
