/*
 * A mutable record whose public fields are read and written both directly and through the getters
 * and setters, which touch the same fields; id, name, hash and tabGroup are inherited from
 * ItemRecord. The delete chain reads path to find the PDF and its thumbnails, while the long-press
 * dialogs read name or description.
 */
package app.data;

/**
 * One row of the Manuals table: id, name, hash, tab_group, path, password, sent, status. The
 * list screens that read the row under their own names keep those fields beside the columns.
 */
public class Manual extends ItemRecord {
    public String path;
    public String password;
    public String sent;
    public String status;

    public String description;
    public String title;
    public String extra;
    public String type;
    public String category;
    public String notes;
    public String page;
    public String chapter;
    public String group;
    public String version;
    public String pdfPath;
    public String middleTab;
    public String productTab;

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTabGroup(String tabGroup) {
        this.tabGroup = tabGroup;
    }

    /**
     * Reads pdfPath, not the path column field; setting one leaves the other unchanged.
     */
    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMiddleTab(String middleTab) {
        this.middleTab = middleTab;
    }

    public void setProductTab(String productTab) {
        this.productTab = productTab;
    }
}
