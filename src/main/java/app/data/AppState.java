/*
 * Static fields that the screens read and write directly instead of passing values between them:
 * the selected tab of each bar and the counters of the thumbnail pass. Nothing here resets them,
 * so each keeps its last value for the life of the process.
 */
package app.data;

/**
 * Process-wide state shared between screens: the selected tab of each bar, and the progress of
 * the thumbnail pass that ShowManual2 runs through the PDF viewers.
 */
public class AppState {
    public static int mainTabIndex;
    public static int middleTabIndex;
    public static int productTabIndex;

    /** -1 stopped, 0 idle, 1 running: the batch thumbnail pass over a section's manuals. */
    public static int thumbnailState;
    /** The position of the manual that the batch thumbnail pass has opened, -1 before the first. */
    public static int pdfIndex = -1;

    /** 1 when the list thumbnail of the item being opened exists, as the opening screen found it. */
    public static int thumbExists;
    /** 1 once the open PDF viewer's thumbnail exists or its capture is scheduled; 0 on each open. */
    public static int thumbnailStarted;

    /** Pages drawn since the viewer loaded its document. */
    public static int renderedPages;
}
