/*
 * Shows a grid of frame images for one category, lets the user pick a frame, take or choose a
 * photo, crop it, and then opens the next screen. onCreate reads the "cat_name" and "frame_type"
 * extras, then sets up the grid adapter, the size tabs, the crop controls and a banner ad. In
 * "single" mode a grid tap opens the camera/gallery panel. onActivityResult decodes and scales the
 * photo into the crop view, and the done button saves the crop to a private file and starts
 * DpActivity or ImageEditor. In "dual" mode a grid tap goes straight to DualFramesActivity. The
 * adapter, the tab handler and the done handler share the fields subCategory, itemCount and
 * position, and that shared state links the steps.
 */
package com.dalladex.ValentinesDayFrames;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.canhub.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayFramesActivity extends AppCompatActivity {

    /**
     * Row of square/portrait/landscape tabs; onCreate shows it for "single" frames and hides it
     * for "dual".
     */
    LinearLayout singleLayout;
    TextView squareTextView, portraitTextView,landscapeTextView;
    RelativeLayout cropLayout;
    CropImageView cropImageView;
    Button freeSizeButton,rotateButton,squareCropButton, doneButton;
    GridView gridView;
    /**
     * subCategory is the drawable name prefix used by the grid and is also sent as "sub_cat_name".
     * It starts as "square" and performAction changes it. frameName is overwritten for every grid
     * cell built.
     */
    String categoryName,frameType,subCategory="square",frameName;
    /**
     * Number of grid cells. performAction sets 10 for square and portrait and 30 for landscape,
     * and the adapter looks up drawables numbered 1 to itemCount.
     */
    int itemCount=10;
    /**
     * position holds the 1-based index of the last tapped frame; the grid click sets it and the
     * done handler sends it on. screenWidth and screenHeight are cached in onCreate for sizing
     * grid cells.
     */
    int screenHeight, screenWidth,position,frameResId;
    int rotation=0;
    /**
     * Content URI the camera writes into on the newer capture path. The result Intent does not
     * return it, so it is kept here and saved across instance state.
     */
    private Uri selectedImageUri=null;
    RelativeLayout cameraGalleryLayout;
    ImageButton galleryButton, cancelButton, cameraButton;
    String manufacturer;
    Bitmap imageBitmap;
    /**
     * Compared with KITKAT to choose between the thumbnail-style capture and the file-output
     * capture.
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    private static final String FOLDER_NAME = "photoedit/imageview/";
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    AdView adView;
    FrameLayout adContainer;


    private static final int CAMERA_REQUEST = 1888;

    /**
     * Creates an empty .jpg in the app's external Pictures folder for the camera to fill. The name
     * is "JPEG_" plus a year-month-day_hour-minute-second stamp, and createTempFile adds its own
     * unique part, so two captures in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Launches the camera only when some activity can handle ACTION_IMAGE_CAPTURE. If the file
     * cannot be created, the IOException is swallowed, photoFile stays null and nothing is
     * launched.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the private file into a content URI that the camera app may
                // write to. The authority string has to match a provider declared for this app, or
                // getUriForFile throws.
                selectedImageUri = FileProvider.getUriForFile(this,
                        "com.dalladex.ValentinesDayFrames.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full image to this URI instead of
                // returning a thumbnail. That is why the newer branch of onActivityResult reads
                // from selectedImageUri and not from the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Returns an adaptive banner size for the current orientation, using the full screen width in
     * dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, and the cast truncates. For example, 1080 px at density 2.75 is
        // 392.7, which gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);

    }

    /**
     * Needs adView to exist with its unit id already set, so onCreate calls this last. It sets the
     * adaptive size before loadAd.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        AdSize adSize = getAdSize();
        // Set the adSize for the AdView.
        adView.setAdSize(adSize);

        // Start loading the ad.
        adView.loadAd(adRequestBanner);

    }

    /**
     * Writes the bitmap as PNG to temp_img.png in the app-private directory that getDir creates,
     * replacing the previous crop each time. It returns the directory's absolute path, not the
     * file's path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private app directory for the cropped image
        File directory = cw.getDir("ValentinesDayFrames", Context.MODE_PRIVATE);
        File mypath=new File(directory,"temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The exception from opening or compressing is only printed, so the path is returned even
        // when nothing was written.
        return directory.getAbsolutePath();
    }

    /**
     * Older capture path. Without EXTRA_OUTPUT, the result comes back either as a Uri in data or
     * as a small bitmap in the "data" extra, and the KITKAT branch of onActivityResult handles
     * both.
     */
    public void Camera(View view) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Hides the camera/gallery panel for every result, including a cancelled one, so the panel
        // never stays open after the picker returns.
        cameraGalleryLayout.setVisibility(View.INVISIBLE);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Up to KITKAT, the result Intent carries the image. This branch uses its Uri when
            // present and falls back to the thumbnail bitmap in the extras otherwise.
            if (sdkVersion<=Build.VERSION_CODES.KITKAT) {
                try {

                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        InputStream imageStream = null;
                        try {
                            imageStream = getContentResolver().openInputStream(selectedImage);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // try-with-resources closes the stream after decoding. A null resource is
                        // allowed there and is simply not closed.
                        try (InputStream in = imageStream) {
                            imageBitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        imageBitmap = (Bitmap) data.getExtras().get("data");

                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                    }
                    // The photo is scaled to fit the screen width and the screen height less 50
                    // dp. At 1080x1920 with density 3 the margin is 150 px, so the bounds are
                    // 1080x1770.
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    int smallMargin = (int) (50 * getResources().getDisplayMetrics().density);
                    imageBitmap = resizeImageToNewSize(imageBitmap, screenWidth, screenHeight-smallMargin);
                    // Only images larger than 10 px on each side reach the crop view. The view is
                    // sized to the bitmap's exact pixel size, and cropping starts in free mode
                    // with the button colours to match.
                    if (imageBitmap != null && imageBitmap.getWidth() > 10 && imageBitmap.getHeight() > 10) {
                        cropLayout.setVisibility(View.VISIBLE);
                        cropImageView.getLayoutParams().width=imageBitmap.getWidth();
                        cropImageView.getLayoutParams().height = imageBitmap.getHeight();
                        System.out.println("###################"+imageBitmap.getWidth()+" ### "+imageBitmap.getHeight());
                        cropImageView.setImageBitmap(imageBitmap);
                        // A 5:5 ratio is 1:1. It only takes effect when the square button turns on
                        // the fixed aspect ratio.
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        squareCropButton.setTextColor(getResources().getColor(R.color.default_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                    }
                }catch (Exception e){
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! !! ee"+e.getMessage());
                }
            }
            else if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                    Uri selectedImage = selectedImageUri;
                    InputStream imageStream = null;
                    try {
                        imageStream = getContentResolver().openInputStream(selectedImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try (InputStream in = imageStream) {
                        imageBitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Same fitting and crop setup as the KITKAT branch, with bounds of screen
                    // width by screen height minus 50 dp.
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    int smallMargin = (int) (50 * getResources().getDisplayMetrics().density);
                    imageBitmap = resizeImageToNewSize(imageBitmap, screenWidth, screenHeight-smallMargin);

                    if (imageBitmap != null && imageBitmap.getWidth() > 10 && imageBitmap.getHeight() > 10) {
                        cropLayout.setVisibility(View.VISIBLE);
                        cropImageView.getLayoutParams().width = imageBitmap.getWidth();
                        cropImageView.getLayoutParams().height = imageBitmap.getHeight();
                        System.out.println("###################" + imageBitmap.getWidth() + " ### " + imageBitmap.getHeight());
                        cropImageView.setImageBitmap(imageBitmap);
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        squareCropButton.setTextColor(getResources().getColor(R.color.default_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                    }
                }
            }
        }

        // ACTION_PICK returns the chosen image's content Uri in data.
        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                try {

                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The stream is closed even when decoding fails. An IOException from closing
                    // goes to the outer catch and shows the toast.
                    try (InputStream in = inputStream) {
                        imageBitmap = BitmapFactory.decodeStream(in);
                    }
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    int smallMargin = (int) (50 * getResources().getDisplayMetrics().density);
                    imageBitmap = resizeImageToNewSize(imageBitmap, screenWidth, screenHeight-smallMargin);
                    // As in the camera branch, an image of 10 pixels or less on a side is refused.
                    if (imageBitmap == null || imageBitmap.getWidth() <= 10 || imageBitmap.getHeight() <= 10) {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }else {
                        cropLayout.setVisibility(View.VISIBLE);
                        cropImageView.getLayoutParams().width = imageBitmap.getWidth();
                        cropImageView.getLayoutParams().height = imageBitmap.getHeight();
                        System.out.println("###################" + imageBitmap.getWidth() + " ### " + imageBitmap.getHeight());
                        cropImageView.setImageBitmap(imageBitmap);
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        squareCropButton.setTextColor(getResources().getColor(R.color.default_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                    }
                }catch (Exception e){
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    /**
     * Back closes the open overlays one at a time, crop panel first, then the camera/gallery
     * panel. Only when neither is visible does it leave the activity.
     */
    @Override
    public void onBackPressed(){

        if (cropLayout.getVisibility()==View.VISIBLE){
            cropLayout.setVisibility(View.INVISIBLE);
        }else if(cameraGalleryLayout.getVisibility()==View.VISIBLE){
            cameraGalleryLayout.setVisibility(View.INVISIBLE);
        }else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout, and later handlers use these fields
        // without null checks.
        setContentView(R.layout.activity_display_frames);

        gridView = findViewById(R.id.gridview);
        squareTextView = findViewById(R.id.square);
        portraitTextView = findViewById(R.id.portrait);
        landscapeTextView=findViewById(R.id.landscape);
        singleLayout =findViewById(R.id.linear_single);
        freeSizeButton= findViewById(R.id.free_size);
        squareCropButton= findViewById(R.id.square_crop);
        rotateButton= findViewById(R.id.rotate);
        doneButton= findViewById(R.id.done);
        cropLayout= findViewById(R.id.Crop_Activity);
        // The crop panel starts hidden; onActivityResult shows it after an image has loaded.
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView=findViewById(R.id.CropImageView);

        cameraButton=findViewById(R.id.camera);
        galleryButton=findViewById(R.id.gallery);
        cancelButton=findViewById(R.id.cancel);
        cameraGalleryLayout=findViewById(R.id.rel_c_g);

        // Cached once here; the adapter uses these to size grid cells.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        Bundle extras = getIntent().getExtras();
        categoryName = extras.getString("cat_name");
        frameType=extras.getString("frame_type");

        // For any frame_type other than "dual" or "single", neither case runs: subCategory stays
        // "square" and the tab row keeps its layout visibility.
        switch (frameType){
            case "dual":
                subCategory="dual";
                singleLayout.setVisibility(View.INVISIBLE);
                break;
            case "single":
                subCategory="square";
                singleLayout.setVisibility(View.VISIBLE);
                // Clears all three tab colours before highlighting the square tab, so only one tab
                // ever looks selected.
                resetColor();
                squareTextView.setTextColor(getResources().getColor(R.color.selected_color));
                break;
        }


        gridView.setAdapter(new ImageAdapter(this));
        manufacturer=Build.MANUFACTURER;
        System.out.println("manufacturer"+manufacturer);


        // Picks the capture flow from the SDK level: the thumbnail-style intent up to KITKAT, and
        // the file-output intent with a FileProvider URI above it.
        cameraButton.setOnClickListener(view -> {
            if (sdkVersion<=Build.VERSION_CODES.KITKAT){
                Camera(view);
            }
            else{
                dispatchTakePictureIntent();
            }
        });

        galleryButton.setOnClickListener(view -> openGallery(view));

        cancelButton.setOnClickListener(view -> cameraGalleryLayout.setVisibility(View.INVISIBLE));

        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
        // Free-size mode lets the crop frame take any shape, and the two button colours show which
        // mode is active.
        findViewById(R.id.free_size).setOnClickListener(view -> {

            cropImageView.setFixedAspectRatio(false);
            squareCropButton.setTextColor(getResources().getColor(R.color.default_color));
            freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));

        });

        // Fixed mode locks the crop frame to the 5:5 ratio set when the image was loaded.
        findViewById(R.id.square_crop).setOnClickListener(view -> {

            cropImageView.setFixedAspectRatio(true);
            squareCropButton.setTextColor(getResources().getColor(R.color.selected_color));
            freeSizeButton.setTextColor(getResources().getColor(R.color.default_color));

        });

        // The rotate button flashes the selected colour for 200 ms and then reverts through a
        // posted callback.
        findViewById(R.id.rotate).setOnClickListener(view -> {
            rotateButton.setTextColor(getResources().getColor(R.color.selected_color));

            Handler handler = new Handler();
            handler.postDelayed(() -> rotateButton.setTextColor(getResources().getColor(R.color.default_color)),200);

            // Each tap passes rotation + 90 to rotateImage; with rotation at 0 that is 90 degrees
            // per tap.
            int rotateDegrees=rotation+90;
            if (rotation==360){
                rotation=0;
            }
            cropImageView.rotateImage(rotateDegrees);
        });

        // The done button is disabled on the first tap to block repeat launches. onResume enables
        // it again when this activity comes back to the front.
        findViewById(R.id.done).setOnClickListener(view -> {

            doneButton.setEnabled(false);
            doneButton.setTextColor(getResources().getColor(R.color.selected_color));

            Handler handler = new Handler();
            // The crop and save run 400 ms later on the main thread, after the selected colour has
            // been drawn.
            handler.postDelayed(() -> {
                Bitmap bitmapCropImage = cropImageView.getCroppedImage();
                String destinationPath = saveToInternalStorage(bitmapCropImage);
                Intent intent;
                // Square and portrait open DpActivity with the saved directory path, the category,
                // the sub-category and the position. Landscape opens ImageEditor without a
                // sub-category and returns early after the same cleanup. Dual opens
                // DualFramesActivity with no image path.
                switch (frameType) {
                    case "single":
                        switch (subCategory) {
                            case "square":
                                intent = new Intent(this, DpActivity.class);
                                intent.putExtra("image_Uri", destinationPath);
                                intent.putExtra("category", categoryName);
                                intent.putExtra("sub_cat_name", subCategory);
                                intent.putExtra("position", position);
                                startActivity(intent);
                                break;
                            case "portrait":
                                intent = new Intent(this, DpActivity.class);
                                intent.putExtra("image_Uri", destinationPath);
                                intent.putExtra("category", categoryName);
                                intent.putExtra("sub_cat_name", subCategory);
                                intent.putExtra("position", position);
                                startActivity(intent);
                                break;
                            case "landscape":
                                intent = new Intent(this, ImageEditor.class);
                                intent.putExtra("image_Uri", destinationPath);
                                intent.putExtra("category", categoryName);
                                intent.putExtra("position", position);
                                startActivity(intent);
                                cropLayout.setVisibility(View.INVISIBLE);
                                doneButton.setTextColor(getResources().getColor(R.color.default_color));
                                return;
                        }
                        break;
                    case "dual":
                        intent = new Intent(this, DualFramesActivity.class);
                        intent.putExtra("category", categoryName);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        break;

                }
                // Hides the crop panel and resets the done colour after any branch that does not
                // return early.
                cropLayout.setVisibility(View.INVISIBLE);
                doneButton.setTextColor(getResources().getColor(R.color.default_color));
            }, 400);
        });


        // Starts the Mobile Ads SDK; the completion listener does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainer = findViewById(R.id.ad_view_container);
        // The AdView is built in code and given its unit id before it is added to the container
        // and before loadBanner runs.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(adView);
        loadBanner();
    }

    /**
     * Restores the camera output URI, so a capture result that arrives after the activity has been
     * recreated can still be read.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * Pairs with the done handler, which disabled the button before starting the next screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doneButton.setEnabled(true);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view state saved by super is dropped; "picUri" is put after clear(), so it survives
        // for onRestoreInstanceState.
        outState.clear();
        outState.putParcelable("picUri", selectedImageUri);
    }

    /**
     * Opens a picker over the shared external image store; the result returns with
     * IMAGE_GALLERY_REQUEST.
     */
    public void openGallery(View view) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, IMAGE_GALLERY_REQUEST);

    }

    /**
     * Grid adapter built from drawables named subCategory plus a 1-based index. It reads the outer
     * fields itemCount, frameType, subCategory and the screen size when it runs, so a new adapter
     * is set each time the tab changes.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // The cell count comes from the outer itemCount, which performAction sets before it
            // installs a new adapter.
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data object; the position itself stands for the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = null;
            if (convertView == null) {
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_layout, null);
            }
            holder holder = new holder();
            holder.imageView = convertView.findViewById(R.id.img_frame);

            // Cell sizes for a 1080x1920 screen: dual and landscape are 540x320, square is
            // 540x540, and portrait is 540x890 (640 plus 250 px).
            switch (frameType){
                case "dual":
                    holder.imageView.getLayoutParams().width = (screenWidth / 2);
                    holder.imageView.getLayoutParams().height = (screenHeight / 6);
                    break;
                case "single":

                    switch (subCategory){
                        case "portrait":
                            holder.imageView.getLayoutParams().width = (screenWidth / 2);
                            holder.imageView.getLayoutParams().height = (screenHeight / 3)+250;
                            break;
                        case "square":
                            holder.imageView.getLayoutParams().width = (screenWidth / 2);
                            holder.imageView.getLayoutParams().height = (screenWidth / 2);
                            break;
                        case "landscape":
                            holder.imageView.getLayoutParams().width = (screenWidth / 2);
                            holder.imageView.getLayoutParams().height = (screenHeight / 6);
                            break;
                    }
                    break;
            }

            // The drawable name is the prefix plus the 1-based index; position 0 on the portrait
            // tab gives "portrait1".
            frameName = subCategory+(position+1);

            System.out.println("!!!!!!! frame "+frameName);
            // getIdentifier looks the drawable up by name in this package and returns 0 when no
            // drawable has that name.
            frameResId = getApplicationContext().getResources().getIdentifier(frameName, "drawable", getApplicationContext().getPackageName());

            holder.imageView.setImageResource(frameResId);
            holder.imageView.setOnClickListener(view -> {
                // Stores the 1-based frame index in the activity, which the done handler reads
                // later.
                DisplayFramesActivity.this.position = position + 1;
                switch (frameType){
                    case "dual":
                        Intent intent = new Intent(DisplayFramesActivity.this, DualFramesActivity.class);
                        intent.putExtra("category", categoryName);
                        intent.putExtra("position", DisplayFramesActivity.this.position);
                        startActivity(intent);
                        break;
                    case "single":
                        // In single mode the tap only opens the camera/gallery panel and resets
                        // the crop mode to free size; the next screen starts after the crop.
                        cameraGalleryLayout.setVisibility(View.VISIBLE);
                        cropImageView.setFixedAspectRatio(false);
                        squareCropButton.setTextColor(getResources().getColor(R.color.default_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                        break;
                }

            });

            return convertView;
        }

        public class holder {
            ImageView imageView;
        }
    }

    /**
     * Handler for the three size tabs. It clears every tab colour, sets the cell count and
     * drawable prefix from the tapped view's id, highlights that tab, and installs a new adapter
     * so the grid rebuilds with the new names and sizes.
     */
    public void performAction(View view) {
        resetColor();
        switch (view.getId())
        {
            case R.id.square:
                itemCount=10;
                subCategory = "square";
                squareTextView.setTextColor(getResources().getColor(R.color.selected_color));
                break;

            case R.id.portrait:
                itemCount=10;
                subCategory = "portrait";
                portraitTextView.setTextColor(getResources().getColor(R.color.selected_color));
                break;
            case R.id.landscape:
                itemCount=30;
                subCategory = "landscape";
                landscapeTextView.setTextColor(getResources().getColor(R.color.selected_color));
                break;
        }
        gridView.setAdapter(new ImageAdapter(this));
    }
    /**
     * Puts all three size tabs back to the unselected colour; the callers then highlight a single
     * tab.
     */
    public void resetColor() {
        squareTextView.setTextColor(getResources().getColor(R.color.default_color));
        portraitTextView.setTextColor(getResources().getColor(R.color.default_color));
        landscapeTextView.setTextColor(getResources().getColor(R.color.default_color));
    }

    /**
     * Scales the image to fit within maxWidth by maxHeight while keeping its aspect ratio. It can
     * make a small image larger as well as a large one smaller.
     */
    public Bitmap resizeImageToNewSize(Bitmap originalImage, int maxWidth, int maxHeight) {

        // get original image height and  width
        int originalWidth = originalImage.getWidth();
        int originalHeight = originalImage.getHeight();
        float resizeHeight;
        float resizeWidth;
        // When the size already equals the bounds exactly, the scale step is skipped and the size
        // is kept as it is.
        if (originalHeight != maxHeight || originalWidth != maxWidth) {

            float widthRatio = ((float) maxWidth / (float) originalWidth);
            // The smaller of the two ratios is used so that both sides fit. For a 4000x3000 image
            // in 1080x1770, the width ratio 0.27 beats the height ratio 0.59, which gives
            // 1080x810.
            float heightRatio = ((float) maxHeight / (float) originalHeight);
            // use the smaller ratio so the image fits inside the bounds
            if (!(widthRatio < heightRatio))
                widthRatio = heightRatio;
            // calculate the scaled dimensions
            resizeHeight = originalHeight * widthRatio;
            // The int cast below truncates the scaled sizes. createScaledBitmap throws if either
            // size comes out below 1 pixel.
            resizeWidth = originalWidth * widthRatio;
        }
        else{
            resizeWidth = originalWidth;
            resizeHeight = originalHeight;
        }
        // return the scaled bitmap
        return Bitmap.createScaledBitmap(originalImage, (int)resizeWidth, (int) resizeHeight, true);
    }

}
