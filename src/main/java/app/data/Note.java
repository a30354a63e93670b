/*
 * A plain record for one notes row with no logic of its own, created empty or through the full-row
 * constructor.
 */
package app.data;

/**
 * One row of the notes table: id, name, hash, tab_group, note, sent, status, site_company,
 * site_name, site_town, job_number. ShowData reads the row by position under its own names.
 */
public class Note extends ItemRecord {
    public String note;
    public String sent;
    public String status;
    public String siteCompany;
    public String siteName;
    public String siteTown;
    public String jobNumber;

    public String title;
    public String body;
    public String sectionName;
    public String group;
    public String version;
    public String notes;
    public String extra;
    public String category;
    public String date;

    public Note() {
    }

    /**
     * Arguments follow the table's column order, id through job_number, so a cursor's columns 0 to
     * 10 can be passed straight through; title, body and the other extra fields stay null.
     */
    public Note(int id, String name, String hash, String tabGroup, String note, String sent, String status,
                String siteCompany, String siteName, String siteTown, String jobNumber) {
        this.id = id;
        this.name = name;
        this.hash = hash;
        this.tabGroup = tabGroup;
        this.note = note;
        this.sent = sent;
        this.status = status;
        this.siteCompany = siteCompany;
        this.siteName = siteName;
        this.siteTown = siteTown;
        this.jobNumber = jobNumber;
    }
}
