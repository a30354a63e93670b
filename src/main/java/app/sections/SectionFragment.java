/*
 * Builds the main menu screen. onCreate binds the fragment to a SectionViewModel and passes it the
 * section number from the arguments. onCreateView then inflates the menu layout, hides four
 * file-based sections for one combination of Android and target SDK, and styles the nine menu
 * labels. Font colour, shadow colour, size, padding and typeface come from the default shared
 * preferences and are applied the same way to each label; only the create label gets an offset
 * shadow. A further preference can draw the overlay in greyscale.
 */
package app.sections;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calretec.R;

import app.data.AppUtils;

public class SectionFragment extends Fragment {

    /**
     * Assigned in onCreate, which runs before onCreateView reads it.
     */
    public SectionViewModel pageViewModel;

    public String titleText = "";
    public String subtitleText = "";
    public String labelText = "";
    public String footerText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetch the view model from this fragment's store, creating it when absent
        pageViewModel = new ViewModelProvider(this).get(SectionViewModel.class);
        // Falls back to section 1 when there are no arguments.
        int index = 1;
        // getInt gives 0 when the bundle lacks section_number, so only a missing bundle gives
        // section 1.
        if(getArguments() != null)
        index = getArguments().getInt("section_number");

        // Writing the number here makes the view model's mapped text follow it; setValue needs the
        // main thread, which is where onCreate runs.
        pageViewModel.sectionNumber.setValue(index);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        LiveData<String> text = pageViewModel.text;
        // Observing with the view lifecycle owner keeps the mapped text active only while the view
        // exists, and the observer is removed when the view is destroyed.
        text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
            }
        });
        // Inflated without attaching, because the fragment adds the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.default_layout, container, false);


        // Hide the file based sections when targeting API 29 on Android 10 or later
        int applicationTargetSdk = requireContext().getApplicationInfo().targetSdkVersion;

        // Both conditions must hold: a device older than Android 10 or an app targeting any SDK
        // other than 29 keeps all four sections visible.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && applicationTargetSdk == android.os.Build.VERSION_CODES.Q){
            ConstraintLayout sectionCollection = (ConstraintLayout) root.findViewById(R.id.sectionCollection);
            sectionCollection.setVisibility(View.GONE);
            ConstraintLayout sectionDocuments = (ConstraintLayout) root.findViewById(R.id.sectionDocuments);
            sectionDocuments.setVisibility(View.GONE);
            ConstraintLayout sectionCamera = (ConstraintLayout) root.findViewById(R.id.sectionCamera);
            sectionCamera.setVisibility(View.GONE);
            ConstraintLayout sectionSlides = (ConstraintLayout) root.findViewById(R.id.sectionSlides);
            sectionSlides.setVisibility(View.GONE);
        }

        //Load default preferences
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(root.getContext());
        // Menu look based upon user settings
        int usr_MenuFontColour = mySharedPreferences.getInt("menu_font_colour", -13930852);
        // Both colour preferences share one default, so until the user changes them the shadow
        // matches the text colour.
        int usr_MenuShadowColour = mySharedPreferences.getInt("menu_font_shadow_colour", -13930852);
        // Size and padding are stored as strings, so a stored value that is not an integer throws
        // NumberFormatException while the view is built.
        int usr_Font_Size = Integer.parseInt(mySharedPreferences.getString("menu_font_size", "35"));
        int usr_Padding = Integer.parseInt(mySharedPreferences.getString("menu_padding", "10"));
        String usr_FontName = mySharedPreferences.getString("menu_font_name", "fonts/playfair.otf");

        // The colour int becomes "#AARRGGBB" and Color.parseColor reads that form back, so each
        // label gets exactly the stored colour, alpha included.
        final String menuFontColour = AppUtils.colorToHex(usr_MenuFontColour);

        TextView txtCreate = (TextView) root.findViewById(R.id.txtCreate);
        TextView txtNotes = (TextView)root.findViewById(R.id.txtNotes);
        TextView txtManuals = (TextView)root.findViewById(R.id.txtManuals);
        TextView txtCollections = (TextView)root.findViewById(R.id.txtCollections);
        TextView txtDocuments = (TextView)root.findViewById(R.id.txtDocuments);
        TextView txtPresentations = (TextView)root.findViewById(R.id.txtPresentations);
        TextView txtImages = (TextView)root.findViewById(R.id.txtImages);
        TextView txtVideos = (TextView)root.findViewById(R.id.txtVideos);
        TextView txtCameras = (TextView)root.findViewById(R.id.txtCameras);



        // The font name is an asset path; one Typeface is created and shared by all nine labels.
        Typeface tf = Typeface.createFromAsset(requireActivity().getAssets(), usr_FontName);
        txtCreate.setTextColor(Color.parseColor(menuFontColour));
        // Only this label's shadow is offset, 2 pixels left and 2 down with radius 5; the others
        // use a zero offset, so their shadow is an even glow.
        txtCreate.setShadowLayer(5, -2, 2, usr_MenuShadowColour);
        // Padding is added on the right edge only.
        txtCreate.setPadding(0,0,usr_Padding,0);
        txtCreate.setTypeface(tf);
        // The float overload of setTextSize treats the value as scaled pixels.
        txtCreate.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android 8 and later, auto-sizing lets the text shrink in steps of 1 from the
            // preference size down to 1, where unit 1 means density-independent pixels, so long
            // labels fit their box.
            txtCreate.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }


        txtNotes.setTextColor(Color.parseColor(menuFontColour));
        // The eight labels below repeat this styling block, so a change to one block is usually
        // needed in all of them.
        txtNotes.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtNotes.setTypeface(tf);
        txtNotes.setPadding(0,0,usr_Padding,0);
        txtNotes.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtNotes.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtManuals.setTextColor(Color.parseColor(menuFontColour));
        txtManuals.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtManuals.setTypeface(tf);
        txtManuals.setPadding(0,0,usr_Padding,0);
        txtManuals.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtManuals.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtCollections.setTextColor(Color.parseColor(menuFontColour));
        txtCollections.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtCollections.setTypeface(tf);
        txtCollections.setPadding(0,0,usr_Padding,0);
        txtCollections.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtCollections.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtDocuments.setTextColor(Color.parseColor(menuFontColour));
        txtDocuments.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtDocuments.setTypeface(tf);
        txtDocuments.setPadding(0,0,usr_Padding,0);
        txtDocuments.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtDocuments.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtPresentations.setTextColor(Color.parseColor(menuFontColour));
        txtPresentations.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtPresentations.setTypeface(tf);
        txtPresentations.setPadding(0,0,usr_Padding,0);
        txtPresentations.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtPresentations.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtImages.setTextColor(Color.parseColor(menuFontColour));
        txtImages.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtImages.setTypeface(tf);
        txtImages.setPadding(0,0,usr_Padding,0);
        txtImages.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtImages.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtVideos.setTextColor(Color.parseColor(menuFontColour));
        txtVideos.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtVideos.setTypeface(tf);
        txtVideos.setPadding(0,0,usr_Padding,0);
        txtVideos.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtVideos.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }

        txtCameras.setTextColor(Color.parseColor(menuFontColour));
        txtCameras.setShadowLayer(5, 0, 0, usr_MenuShadowColour);
        txtCameras.setTypeface(tf);
        txtCameras.setPadding(0,0,usr_Padding,0);
        txtCameras.setTextSize((float)usr_Font_Size);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            txtCameras.setAutoSizeTextTypeUniformWithConfiguration(1, usr_Font_Size, 1, 1);
        }




        LinearLayout overlayView =(LinearLayout) root.findViewById(R.id.overlayColor);
        Boolean greyscale = mySharedPreferences.getBoolean("greyscaleMainButtons", false);
        // A colour matrix with saturation 0 becomes the paint of a hardware layer, so the overlay
        // and all of its children are drawn in grey.
        if(greyscale){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        return root;
    }
}
