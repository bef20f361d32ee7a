/*
 * Local Sugar ORM row for a program category, built from one server JSON object. A null object or
 * a missing key gives cid 0 and a null name. getCategoryById looks up by the server cid, not by
 * Sugar's own row id.
 */
package de.ixralio.checkin.programcheckin.model;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import java.util.List;

/**
 * Program category synced from the server. cid is the server id.
 */
public class Category extends SugarRecord
{
    private long cid;
    private String name;

    public Category() {}

    public Category(final JsonObject obj)
    {
        setCategoryId((obj != null && obj.has("cid")) ? obj.get("cid").getAsLong() : 0);
        setName((obj != null && obj.has("name")) ? obj.get("name").getAsString() : null);
    }

    public long getCategoryId()
    {
        return cid;
    }

    public void setCategoryId(final long cid)
    {
        this.cid = cid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public static Category getCategoryById(final long cid)
    {
        // If several rows share a cid, the first one returned wins; no match gives null.
        List<Category> categories = Category.find(Category.class, "cid = ?", String.valueOf(cid));
        if(!categories.isEmpty()) {
            return categories.get(0);
        }

        return null;
    }
}
