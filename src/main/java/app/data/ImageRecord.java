/*
 * Public fields with no logic; id, name, hash and tabGroup are inherited from ItemRecord.
 * ImageItemLongClickListener reads description to prefill its edit field.
 */
package app.data;

/**
 * One row of the jpg_images table: id, name, hash, tab_group, path, note, sent, status. ShowImage2
 * reads the row by position under its own names.
 */
public class ImageRecord extends ItemRecord {
    public String path;
    public String note;
    public String sent;
    public String status;

    public String title;
    public String productGroup;
    public String group;
    public String description;
}
