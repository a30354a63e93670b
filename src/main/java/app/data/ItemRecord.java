package app.data;

/**
 * Holds the id, name, hash and tab group of a stored record.
 */
public class ItemRecord {
    /**
     * Plain mutable holder. Fields are public, unvalidated, and default to 0 and null.
     */
    public int id;
    public String name;
    public String hash;
    public String tabGroup;
}
