/*
 * Turns each prefixed string row into a list item: the prefix picks the thumbnail and its size,
 * the text after it becomes the label, and a marker such as PDF!PATH splits off a file path used
 * to find a cached webp preview. getView reads font, colours, sizes and the thumbnail root from
 * default SharedPreferences on every call. thumbWidth and thumbHeight are adapter fields that
 * every row overwrites before use. Most branches end in a common sizing and frame block, but a
 * successful IMG!$@ row returns early and sizes its view itself.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretec.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

/**
 * Adapter for string rows whose first six characters (seven for "DOCX!$@") are a type prefix
 * such as "PDF!$@" or "!IMG@@". The prefix selects the thumbnail, and the shown label drops it.
 */
public class ThumbnailAdapter extends ArrayAdapter<String> {
    /**
     * Public fields set in the constructor; items is also passed to super, and getView reads rows
     * from it by position.
     */
    public Context context;
    public int layoutId;
    public List<String> items;
    public String companyName;
    /**
     * Working size for the current row. It is reset from preferences near the start of each
     * getView call and then changed by the branches, so because it is an adapter field, a value
     * from one row lasts only until the next row's reset.
     */
    public int thumbWidth = 350;
    public int thumbHeight = 350;
    /**
     * Field initializers run after the super constructor has stored the context, so getContext()
     * works here; these icons are decoded once per adapter and scaled again for each row that uses
     * them.
     */
    public Bitmap pdfIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pdf1);
    public Bitmap videoIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.v1);
    public Bitmap blankIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.b1);
    /**
     * Decoded in the constructor body rather than at the declaration, but with the same
     * once-per-adapter lifetime.
     */
    public Bitmap pptIcon;
    public Bitmap gpsIcon;
    public Bitmap docIcon;

    public ThumbnailAdapter(final Context context, int listItemResId, final List<String> items, String companyName) {

        super(context, listItemResId, items);

        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.list_video);
        pptIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pres1);
        gpsIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gps_ext);
        docIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.w1);

        this.context = context;
        this.layoutId = listItemResId;
        this.items = items;
        this.companyName = companyName;

    }

    /**
     * Reuses convertView when the list passes one back, so anything a row leaves on the view
     * (label, image, padding, sizes) carries over to the next row shown in it unless it is set
     * again.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent skips the root's layout attributes; the thumbnail's
            // size is set explicitly below anyway.
            view = inflater.inflate(layoutId, null);
        }
        final TextView label = view.findViewById(R.id.ListTextView);
        ImageView thumb = view.findViewById(R.id.tabDisciplineImage);
        LinearLayout layout = view.findViewById(R.id.Listlayout);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Root folder for cached thumbnails; when it is unset this is null, and the paths built
        // below start with the text "null".
        String thumbPath = sharedPref.getString("thumbpath", null);

        // A null row skips all text and thumbnail work and only gets the frame styling at the end.
        if (items.get(position) != null) {

            // font_notes is stored as a string, so a value that is not an integer throws
            // NumberFormatException here; the default gives 22.
            label.setTextSize(Integer.parseInt(sharedPref.getString("font_notes", "22")));

            int fontcolour = sharedPref.getInt("listview_fontcol", Color.BLACK);

            label.setTextColor(fontcolour);
            label.setText(items.get(position));
            int backcolour = sharedPref.getInt("listview_backcol", Color.WHITE);
            label.setBackgroundColor(backcolour);
            layout.setBackgroundColor(backcolour);

            // The prefix check reads the first six characters of the label, so every non-null row
            // must be at least six characters long or substring throws. Site rows use
            // siteimage_size and all other rows icon_size, both stored as strings with 350 as the
            // default.
            if (label.getText().toString().substring(0, 6).contains("GPS!$@")) {
                this.thumbWidth = Integer.parseInt(sharedPref.getString("siteimage_size", "350"));
                this.thumbHeight = Integer.parseInt(sharedPref.getString("siteimage_size", "350"));
            } else {
                this.thumbWidth = Integer.parseInt(sharedPref.getString("icon_size", "350"));
                this.thumbHeight = Integer.parseInt(sharedPref.getString("icon_size", "350"));

            }

            // Applied now so that branches which only set an image still get a square view; the
            // common block at the end applies the sizes again after the branches may have changed
            // them.
            thumb.setLayoutParams(new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight));

            // A row of exactly six characters, a bare prefix, skips every branch and keeps its
            // full text and whatever image the reused view already had. The check also guarantees
            // at least seven characters, which keeps the DOCX test below safe.
            if (label.getText().toString().length() > 6) {

                // For example, "PDF!$@Wiring guidePDF!PATHdocs%2Fwiring.pdf" splits into
                // "PDF!$@Wiring guide" and "docs%2Fwiring.pdf"; the label becomes "Wiring guide",
                // and the path part names the cached preview.
                if (label.getText().toString().substring(0, 6).contains("PDF!$@")) {

                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("PDF!PATH");
                    String newLabel = parts[0].substring(6);
                    label.setText(newLabel);

                    // Without the PDF!PATH marker, parts has one element and parts[1] throws, so
                    // -1 stays as the id and the preview name ends in -1x150.webp.
                    int pdfId = -1;

                    try {
                        pdfId = parts[1].hashCode();
                    } catch (Exception e) {
                    }

                    // Below Android 10, or when the app targets an older SDK, the preview is
                    // looked up by the hash of the path text in the company's pdfs folder under
                    // the thumbnail root.
                    String jpegThumbnail = thumbPath + "/Android/data/com.calretec/thumbnails/" + companyName + "/pdfs/" + pdfId + "x150.webp";

                    int targetSdkVersion = this.getContext().getApplicationInfo().targetSdkVersion;
                    // android 10 and above ;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetSdkVersion >= android.os.Build.VERSION_CODES.Q) {
                        try {
                            // Example: "docs%2Fmanual.pdf" decodes to "docs/manual.pdf", is cut to
                            // "manual", and becomes "/storage/emulated/0/Pictures/<company>
                            // manual.webp". A row without the marker, a name without a dot or a
                            // path that does not decode throws here and keeps the path above.
                            String decodedUrl = URLDecoder.decode(parts[1], "UTF-8");
                            int lastPathSlash = decodedUrl.lastIndexOf("/");
                            decodedUrl = decodedUrl.substring(lastPathSlash + 1);
                            int lastDot = decodedUrl.lastIndexOf('.');
                            decodedUrl = decodedUrl.substring(0, lastDot);
                            jpegThumbnail = "/storage/emulated/0/Pictures/" + companyName + " " + decodedUrl + ".webp";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String pictureDirectory = jpegThumbnail;

                    File videoFile = new File(pictureDirectory);
                    Bitmap videoThumb;

                    // A preview that exists and decodes is shown at twice the preference size.
                    // With icon_size 350 the height becomes 700, and the width becomes twice what
                    // AppUtils.getScaledWidth returns for that bitmap. A missing file, or one that
                    // decodes to null, gets the PDF icon at the undoubled size.
                    if (videoFile.exists()) {
                        videoThumb = BitmapFactory.decodeFile(pictureDirectory);
                        if (videoThumb != null) {
                            this.thumbWidth = AppUtils.getScaledWidth(videoThumb, this.thumbWidth, this.thumbHeight);
                            this.thumbWidth = this.thumbWidth * 2;
                            this.thumbHeight = this.thumbHeight * 2;
                            thumb.setLayoutParams(new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight));
                            try {
                                thumb.setImageBitmap(AppUtils.scaleBitmap(videoThumb, this.thumbWidth, this.thumbHeight));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // default PDF icon
                            Bitmap videoThumbScaled = AppUtils.scaleBitmap(this.pdfIcon, this.thumbWidth, this.thumbHeight);
                            thumb.setImageBitmap(videoThumbScaled);
                        }
                    } else {
                        // default PDF icon
                        Bitmap videoThumbScaled = AppUtils.scaleBitmap(this.pdfIcon, this.thumbWidth, this.thumbHeight);
                        thumb.setImageBitmap(videoThumbScaled);
                    }

                } else if (label.getText().toString().substring(0, 6).contains("MP4!$@")) {

                    // MP4 entries are left as they are

                } else if (label.getText().toString().substring(0, 6).contains("PPT!$@")) {

                    // PPT, DOC and DOCX rows only drop the prefix and anything from a PDF!PATH
                    // marker on, then show a fixed icon; no file is read.
                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("PDF!PATH");
                    String newLabel = parts[0].substring(6);
                    label.setText(newLabel);

                    Bitmap videoThumbScaled = AppUtils.scaleBitmap(this.pptIcon, this.thumbWidth, this.thumbHeight);
                    thumb.setImageBitmap(videoThumbScaled);

                } else if (label.getText().toString().substring(0, 6).contains("DOC!$@")) {

                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("PDF!PATH");
                    String newLabel = parts[0].substring(6);
                    label.setText(newLabel);
                    Bitmap docThumbScaled = AppUtils.scaleBitmap(this.docIcon, this.thumbWidth, this.thumbHeight);
                    thumb.setImageBitmap(docThumbScaled);

                } else if (label.getText().toString().substring(0, 7).contains("DOCX!$@")) {

                    // "DOCX!$@" has no "DOC!$@" in its first six characters, so the DOC branch
                    // above does not catch it; its prefix is seven characters long, hence
                    // substring(7).
                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("PDF!PATH");
                    String newLabel = parts[0].substring(7);
                    label.setText(newLabel);
                    Bitmap docThumbScaled = AppUtils.scaleBitmap(this.docIcon, this.thumbWidth, this.thumbHeight);
                    thumb.setImageBitmap(docThumbScaled);

                } else if (label.getText().toString().substring(0, 6).contains("VID!$@")) {

                    // A VID row must contain the VID!PATH marker, because parts[1] is read below
                    // with no guard and the call fails without it.
                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("VID!PATH");
                    String newLabel = parts[0].substring(6);
                    label.setText(newLabel);

                    int pathHash = parts[1].hashCode();
                    // The legacy preview name uses the hash of the path text in the company's
                    // videos folder; on Android 10 and later targets the block below replaces it
                    // with a name in Pictures, as for PDFs.
                    String pictureDirectory = thumbPath + "/Android/data/com.calretec/thumbnails/" + companyName + "/videos/" + pathHash + "x150.webp";

                    int targetSdkVersion = this.getContext().getApplicationInfo().targetSdkVersion;
                    // android 10 and above ;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetSdkVersion >= android.os.Build.VERSION_CODES.Q) {
                        try {
                            String decodedUrl = URLDecoder.decode(parts[1], "UTF-8");
                            int lastPathSlash = decodedUrl.lastIndexOf("/");
                            decodedUrl = decodedUrl.substring(lastPathSlash + 1);
                            int lastDot = decodedUrl.lastIndexOf('.');
                            decodedUrl = decodedUrl.substring(0, lastDot);
                            pictureDirectory = "/storage/emulated/0/Pictures/" + companyName + " " + decodedUrl + ".webp";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    File videoFile = new File(pictureDirectory);
                    Bitmap videoThumb;

                    Log.d("TEST", "TEST File " + pictureDirectory);

                    // decodeFile returns null for an unreadable file, which falls back to the
                    // video icon below.
                    videoThumb = videoFile.exists() ? BitmapFactory.decodeFile(pictureDirectory) : null;
                    // Unlike PDF and site previews, a video preview stays at the undoubled
                    // preference size, and the decoded bitmap is recycled once it has passed
                    // through AppUtils.scaleBitmap and been set.
                    if (videoThumb != null) {
                        thumb.setImageBitmap(AppUtils.scaleBitmap(videoThumb, this.thumbWidth, this.thumbHeight));
                        videoThumb.recycle();
                    } else {
                        // BLANK PICT OF VIDEO
                        Bitmap videoThumbScaled = AppUtils.scaleBitmap(this.videoIcon, this.thumbWidth, this.thumbHeight);
                        thumb.setImageBitmap(videoThumbScaled);
                    }

                } else if (label.getText().toString().substring(0, 6).contains("!PDF@@")) {

                    // The !PDF@@ and !IMG@@ prefixes differ from PDF!$@ and IMG!$@: they only drop
                    // the first six characters and show a stored icon, with the width from
                    // AppUtils.getScaledWidth for that icon and the height kept.
                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    this.thumbWidth = AppUtils.getScaledWidth(this.pdfIcon, this.thumbWidth, this.thumbHeight);
                    Bitmap pdfThumbScaled = AppUtils.scaleBitmap(this.pdfIcon, this.thumbWidth, this.thumbHeight);
                    thumb.setImageBitmap(pdfThumbScaled);

                } else if (label.getText().toString().substring(0, 6).contains("!IMG@@")) {

                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    this.thumbWidth = AppUtils.getScaledWidth(this.blankIcon, this.thumbWidth, this.thumbHeight);
                    Bitmap imgScaled = AppUtils.scaleBitmap(this.blankIcon, this.thumbWidth, this.thumbHeight);
                    thumb.setImageBitmap(imgScaled);

                } else if (label.getText().toString().substring(0, 6).contains("GPS!$@")) {

                    // Site rows split on GPS!PATH, and the part after it is used as a full image
                    // file path as it is, not as a cached preview name.
                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("GPS!PATH");
                    String newLabel = parts[0].substring(6);
                    label.setText(newLabel);
                    String siteImage = "";

                    // Guarded so that a site row without the marker does not throw.
                    try {
                        siteImage = parts[1];
                    } catch (Exception e) {
                    }

                    File videoFile = new File(siteImage);
                    Bitmap videoThumb;

                    // decodeFile returns null for an unreadable file, which falls back to the GPS
                    // icon below.
                    videoThumb = videoFile.exists() ? BitmapFactory.decodeFile(siteImage) : null;
                    // A readable site image is shown at double size, as with PDF previews;
                    // otherwise the GPS icon is used, with a width from AppUtils.getScaledWidth
                    // and a height from siteimage_size.
                    if (videoThumb != null) {
                        this.thumbWidth = AppUtils.getScaledWidth(videoThumb, this.thumbWidth, this.thumbHeight);
                        this.thumbWidth = this.thumbWidth * 2;
                        this.thumbHeight = this.thumbHeight * 2;
                        thumb.setBackgroundColor(Color.rgb(255, 255, 255));
                        Bitmap gpsThumbScaled = AppUtils.scaleBitmap(videoThumb, this.thumbWidth, this.thumbHeight);
                        thumb.setImageBitmap(gpsThumbScaled);
                    } else {
                        this.thumbWidth = AppUtils.getScaledWidth(this.gpsIcon, this.thumbWidth, this.thumbHeight);
                        Bitmap gpsThumbScaled = AppUtils.scaleBitmap(this.gpsIcon, this.thumbWidth, this.thumbHeight);
                        thumb.setImageBitmap(gpsThumbScaled);
                    }


                } else if (label.getText().toString().substring(0, 6).contains("NTE!$@")) {

                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    // The note icon is decoded from resources on every call and recycled after
                    // scaling, unlike the icons held in fields.
                    Bitmap noteThumb = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.n1);
                    Bitmap noteScaled = AppUtils.scaleBitmap(noteThumb, this.thumbWidth, this.thumbHeight);
                    thumb.setImageBitmap(noteScaled);
                    noteThumb.recycle();

                    //JPEG IMAGE
                } else if (label.getText().toString().substring(0, 6).contains("JPG!$@")) {

                    // JPG, PNG, GIF and BMP rows drop the prefix and show a fixed resource
                    // drawable at the preference size; no file is read.
                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    thumb.setImageResource(R.drawable.jpg_ext);

                    //PNG IMAGE
                } else if (label.getText().toString().substring(0, 6).contains("PNG!$@")) {

                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    thumb.setImageResource(R.drawable.png_ext);

                } else if (label.getText().toString().substring(0, 6).contains("GIF!$@")) {

                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    thumb.setImageResource(R.drawable.gif_ext);

                } else if (label.getText().toString().substring(0, 6).contains("BMP!$@")) {

                    label.setText(label.getText().toString().substring(6, (label.getText().length())));
                    thumb.setImageResource(R.drawable.bmp_ext);

                } else if (label.getText().toString().substring(0, 6).contains("IMG!$@")) {

                    // IMG rows split on IMG!PATH and, like VID rows, read parts[1] with no guard.
                    // The legacy preview name places the company name both as a folder and
                    // directly before the path hash.
                    String pathName = label.getText().toString();
                    String[] parts = pathName.split("IMG!PATH");
                    String newLabel = parts[0].substring(6);
                    label.setText(newLabel);

                    String code = parts[1];
                    String pictureDirectory = thumbPath + "/Android/data/com.calretec/thumbnails/" + companyName + "/images/" + companyName + code.hashCode() + "x150.webp";

                    int targetSdkVersion = this.getContext().getApplicationInfo().targetSdkVersion;
                    // android 10 and above ;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetSdkVersion >= android.os.Build.VERSION_CODES.Q) {
                        try {
                            String decodedUrl = URLDecoder.decode(parts[1], "UTF-8");
                            int lastPathSlash = decodedUrl.lastIndexOf("/");
                            decodedUrl = decodedUrl.substring(lastPathSlash + 1);
                            int lastDot = decodedUrl.lastIndexOf('.');
                            decodedUrl = decodedUrl.substring(0, lastDot);
                            pictureDirectory = "/storage/emulated/0/Pictures/" + companyName + " " + decodedUrl + ".webp";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    File videoFile = new File(pictureDirectory);
                    Bitmap videoThumb;

                    if (videoFile.exists()) {


                        // Any exception in this block, such as videoThumb.getWidth() on a file
                        // that decodes to null, drops to the common sizing at the end, with
                        // whatever sizes were already doubled.
                        try {

                            videoThumb = BitmapFactory.decodeFile(pictureDirectory);

                            // Doubled as in the PDF case: with icon_size 350 the height becomes
                            // 700.
                            this.thumbWidth = AppUtils.getScaledWidth(videoThumb, this.thumbWidth, this.thumbHeight) * 2;
                            this.thumbHeight = this.thumbHeight * 2;

                            thumb.setImageBitmap(AppUtils.scaleBitmap(videoThumb, this.thumbWidth, this.thumbHeight));
                            // size the view: fixed height, width taken from the image rotated by 90 degrees
                            thumb.getLayoutParams().height = this.thumbHeight;

                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            ViewGroup.LayoutParams params = thumb.getLayoutParams();
                            // The rotated bitmap is used only to measure a width for the layout;
                            // the image shown stays the unrotated scaled one.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(videoThumb, 0, 0, videoThumb.getWidth(), videoThumb.getHeight(), matrix, true);
                            params.width = AppUtils.getScaledWidth(rotatedBitmap, this.thumbWidth, this.thumbHeight);
                            thumb.setBackgroundColor(Color.rgb(255, 255, 255));
                            thumb.requestLayout();

                            videoThumb.recycle();
                            // Returning here skips the common block below. This view keeps the
                            // layout params it changed directly and gets no black frame, padding
                            // or scale type in this call, so it keeps those from any earlier row
                            // it showed.
                            return view;

                        } catch (Exception e) {
                            // fall back to the common layout below
                        }

                    } else {
                        //BLANK PICTURE in thumb
                        Bitmap blankThumbScaled = AppUtils.scaleBitmap(this.blankIcon, this.thumbWidth, this.thumbHeight);
                        // A missing preview shows the blank icon at the preference size.
                        thumb.setImageBitmap(blankThumbScaled);

                    }

                } else {

                    // Any other prefix keeps the full text as its label and sets no image, and its
                    // size comes from icon_size with a default of 500 rather than 350.
                    this.thumbWidth = Integer.parseInt(sharedPref.getString("icon_size", "500"));
                    this.thumbHeight = Integer.parseInt(sharedPref.getString("icon_size", "500"));
                }

            }

            // Reapplies the sizes the branch computed; this is the step that makes the doubled PDF
            // and site sizes take effect.
            thumb.setLayoutParams(new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight));
            thumb.setBackgroundColor(backcolour);
        }
        thumb.setAdjustViewBounds(true);
        // This black background replaces the one set just above and the white set in some
        // branches. With 2-pixel padding and cropToPadding the image is inset, so the black shows
        // as a frame around it.
        thumb.setBackgroundColor(Color.rgb(0, 0, 0));
        thumb.setPadding(2, 2, 2, 2);
        thumb.setCropToPadding(true);
        thumb.setAdjustViewBounds(true);
        // CENTER_INSIDE scales the image down to fit inside the view without cropping, and never
        // scales it up.
        thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return view;
    }

}
