/*
 * Lets the user pick one of twenty photo filters for an image and returns the result to the
 * caller. onCreate reads a directory path from the "image_uri" extra, decodes temp_img.png from
 * it, scales it to fit the screen less a 120 dp band, and sizes the container and view to match.
 * Each tap in applyFilter rebuilds originalBitmap from the untouched sourceBitmap, runs one filter
 * on it and stores the shown result in filteredBitmap. Done waits one second, writes
 * filteredBitmap back to temp_img.png in a private directory and returns that directory under
 * "effects_image_uri". The back button, the system back key and the no and yes buttons show and
 * hide the exit prompt in exitLayout.
 */
package com.dalladex.ValentinesDayFrames;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EffectsActivity extends AppCompatActivity {


    // load native image filters library
    static {
        // The photofilters library's processing needs this native library. Loading it in the
        // static initializer means it is loaded when the class is initialized, before any
        // processFilter call. A missing library fails class initialization with
        // UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }


    /**
     * Writes the bitmap as PNG to a fixed file name in a private app directory. Each call
     * overwrites the previous file. The method returns the directory path, not the file path, so
     * the receiver must append "temp_img.png" itself, just as onCreate does with its incoming
     * path. It returns null when the file cannot be written.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private app directory for the temporary image
        File directory = cw.getDir("ValentinesDayFrames", Context.MODE_PRIVATE);
        // The name is fixed, so only one temporary image exists at a time, and onCreate reads the
        // same name from whatever directory it is given.
        File path = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or compressing gives null, which the Done handler checks
            // before setting a result. The finally block still runs after this return, so an
            // opened stream is closed.
            return null;
        } finally {
            // The stream is closed in every path, and a failure to close is only logged, so the
            // success path still returns the directory.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A successful write returns the directory that holds temp_img.png, not the file itself.
        return directory.getAbsolutePath();
    }

    ImageView imageView;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. This
     * one is created with the activity on the main thread, so its delayed save in the Done handler
     * also runs on the UI thread.
     */
    Handler handler = new Handler();
    RelativeLayout exitLayout;
    RelativeLayout imageContainer;
    ImageButton backButton, doneButton, selectedFilterButton;
    Button noButton, yesButton;


    /**
     * sourceBitmap is the resized input and is never filtered. originalBitmap is a fresh copy of
     * it made for each tap. filteredBitmap is whatever Done will save.
     */
    Bitmap originalBitmap, filteredBitmap, sourceBitmap;

    /**
     * These are filled in onCreate from the display metrics, and only onCreate reads them, to fit
     * the image to the screen.
     */
    int screenWidth, screenHeight;
    DisplayMetrics displayMetrics;
    /**
     * A null filter records that Filter1, with no effect, is selected. Every other case replaces
     * it with a new Filter.
     */
    Filter filter = null;

    ProgressDialog progressDialog;

    /**
     * The source bitmap is shown, and its drawable is then painted into a new ARGB_8888 bitmap of
     * the drawable's intrinsic size. Each filter therefore starts from an unfiltered copy of
     * sourceBitmap rather than from the last result, so filters never stack and sourceBitmap
     * itself is never handed to a filter.
     */
    public void copyUnfilteredImage() {
        imageView.setImageBitmap(sourceBitmap);
        Drawable drawable = imageView.getDrawable();
        originalBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalBitmap);
        drawable.draw(canvas);
    }

    /**
     * The id of the tapped view selects the filter. Every case follows the same order: copy the
     * source, build and run the filter, show the result, then move the highlight from the previous
     * button to the tapped one.
     */
    public void applyFilter(View view) {

        switch (view.getId()) {

            // Filter1 shows the unfiltered copy, which Done then saves, and clears the filter
            // instead of processing one.
            case (R.id.Filter1):
                copyUnfilteredImage();
                filter = null;
                imageView.setImageBitmap(originalBitmap);
                filteredBitmap = originalBitmap;
                // The old button's background must be cleared before selectedFilterButton is
                // reassigned, or the old highlight would remain. onCreate sets Filter1 as the
                // first selection, so this field is never null here.
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter1);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter2):
                copyUnfilteredImage();
                filter = new Filter();
                // In the photofilters library, the first ColorOverlaySubfilter argument is the
                // overlay depth and the three floats are the red, green and blue parts of the
                // overlay colour on a 0 to 1 scale.
                filter.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, 1f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter2);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter3):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .0f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter3);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter4):
                copyUnfilteredImage();
                filter = new Filter();
                // A contrast factor of 1.2, a little above the neutral value of 1.
                filter.addSubFilter(new ContrastSubfilter(1.2f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter4);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter5):
                copyUnfilteredImage();
                filter = new Filter();
                // The brightness is raised by a fixed 30.
                filter.addSubFilter(new BrightnessSubfilter(30));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter5);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter6):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .0f, 0.4f, 1f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter6);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter7):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter7);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter8):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1f, 0.8f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter8);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter9):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, .0f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter9);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter10):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .5f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter10);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter11):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter11);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter12):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .0f, 1f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter12);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter13):
                copyUnfilteredImage();
                filter = new Filter();
                // These arguments match Filter11 exactly, so both buttons produce the same image.
                filter.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter13);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter14):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .0f, 0.8f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter14);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter15):
                copyUnfilteredImage();
                filter = new Filter();
                // The vignette needs a Context, and 200 is passed as its strength. A Context is
                // its first argument in the photofilters library.
                filter.addSubFilter(new VignetteSubfilter(getApplicationContext(), 200));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter15);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter16):
                copyUnfilteredImage();
                filter = new Filter();
                // The tone curve maps input levels through these points. Black (0) and white (255)
                // stay fixed, while input 100 is raised to 159, which lightens the mid-tones. The
                // three nulls leave the separate red, green and blue curves unset, so only the
                // combined curve applies.
                Point[] pointsArray = {new Point(0f, 0f), new Point(100f, 159f), new Point(255f, 255f)};
                filter.addSubFilter(new ToneCurveSubfilter(pointsArray, null, null, null));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter16);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter17):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, 0.8f, .0f, .0f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter17);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter18):
                copyUnfilteredImage();
                filter = new Filter();
                filter.addSubFilter(new ColorOverlaySubfilter(100, 0.0f, 0.6f, .0f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter18);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter19):
                copyUnfilteredImage();
                filter = new Filter();
                // This is the same curve shape as Filter16 but steeper: input 100 now maps to 200,
                // so the mid-tones are lightened more.
                Point[] pointsArray2 = {new Point(0f, 0f), new Point(100f, 200f), new Point(255f, 255f)};
                filter.addSubFilter(new ToneCurveSubfilter(pointsArray2, null, null, null));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter19);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case (R.id.Filter20):
                copyUnfilteredImage();
                filter = new Filter();
                // A saturation factor of 4.3, far above the neutral value of 1, which strongly
                // intensifies the colours.
                filter.addSubFilter(new SaturationSubfilter(4.3f));
                filteredBitmap = filter.processFilter(originalBitmap);
                imageView.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter20);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            // An unknown id changes nothing, so the filter, the highlight and filteredBitmap all
            // keep their previous values.
            default:
                break;
        }
    }


    //check if app is open or close
    public boolean isApplicationSentToBackground(final Context context) {
        // The result is true only when the top task's top activity belongs to another package. An
        // empty task list, or any exception such as a missing service, leaves it false, so the
        // Done handler then goes ahead and returns its result.
        boolean isInBackground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // Asking for one task returns at most the frontmost task, which is the only one
            // compared.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (!runningTaskInfo.isEmpty()) {

                ComponentName topActivity = runningTaskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {

                    isInBackground = true;

                } else {
                    isInBackground = false;
                }
            }
        } catch (Exception e) {
        }
        return isInBackground;
    }

    //inform user of exit from activity
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only shows the exit prompt and never
        // closes the activity. Closing happens through the yes button.
        exitLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_effects);



        imageView = findViewById(R.id.imageview);
        imageContainer = findViewById(R.id.rel);
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);






        //get screen height and width
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        //get image directory from the intent
        String filePath = getIntent().getStringExtra("image_uri");
        // If the file is missing or cannot be read, the exception is only logged and sourceBitmap
        // stays null. The resize and sizing steps below need a decoded bitmap.
        try {
            File f = new File(filePath, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            sourceBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The space left for the image is the full width by the screen height less 120 dp. For
        // example, a 1080x1920 screen at density 3 leaves 1920 - 360 = 1560, so a 2000x1500 photo
        // scales by min(0.54, 1.04) = 0.54 to 1080x810.
        sourceBitmap = resizeImageToNewSize(sourceBitmap, screenWidth, (int) (screenHeight - ((displayMetrics.density) * 120)));
        // Until a filter is tapped, Done saves this resized, unfiltered image.
        filteredBitmap = sourceBitmap;

        imageView.setImageBitmap(sourceBitmap);

        // The container and the ImageView are both set to the bitmap's exact size, so the view is
        // as big as the scaled image.
        imageContainer.getLayoutParams().width = sourceBitmap.getWidth();
        imageContainer.getLayoutParams().height = sourceBitmap.getHeight();

        imageView.getLayoutParams().width = sourceBitmap.getWidth();
        imageView.getLayoutParams().height = sourceBitmap.getHeight();

        // Filter1, meaning no effect, starts highlighted, which agrees with filter being null.
        // applyFilter relies on this field being set before the first tap.
        selectedFilterButton = findViewById(R.id.Filter1);
        selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);


        //hide exit prompt when press no
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        //exit when press yes
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                // The activity asks for portrait orientation before closing. setResult is never
                // called on this path, so the caller gets Activity.RESULT_CANCELED and no image
                // path.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });

        //show exit prompt
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button opens the same prompt as the system back key.
                exitLayout.setVisibility(View.VISIBLE);
            }
        });

        //save and return final image
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProgressDialog.show with only a title and a message gives a dialog the user
                // cannot cancel. It stays up until the delayed task below dismisses it.
                progressDialog = ProgressDialog.show(
                        EffectsActivity.this,
                        "Please Wait",
                        "image is processing");

                // The Done button keeps the selected tint while the save is pending. The delayed
                // task sets it back to the default colour whether or not the save succeeds.
                doneButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);


                // The save runs on the handler's main thread one second after the tap, while the
                // dialog is already showing. Because of this, writing the PNG blocks the UI thread
                // during the save itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // filteredBitmap is the image shown: the last processed one, the unfiltered
                        // copy after Filter1, or the resized source that onCreate sets.
                        final String imagePath = saveToInternalStorage(filteredBitmap);
                        // When the picture could not be written, or the app has gone to the
                        // background, no result is set and the activity stays open. The progress
                        // dialog is still dismissed below.
                        if (imagePath != null && !isApplicationSentToBackground(EffectsActivity.this)) {
                            Intent intent = new Intent();
                            // The caller reads the result under a different key,
                            // "effects_image_uri", from the "image_uri" key this activity
                            // receives.
                            intent.putExtra("effects_image_uri", imagePath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        // The dialog is dismissed even after finish(), so it is not left open
                        // whether the activity closes or stays.
                        progressDialog.dismiss();
                        doneButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                    }
                }, 1000);
            }
        });
    }

    /**
     * The image is scaled uniformly by the smaller of the width ratio and the height ratio, so it
     * fits inside the container with its aspect ratio kept. The same rule can enlarge as well as
     * shrink. For example, a 500x400 image in a 1080x1560 container gets min(2.16, 3.9) = 2.16 and
     * becomes 1080x864.
     */
    public Bitmap resizeImageToNewSize(Bitmap src, int containerWidth, int containerHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        float factor;

        // An image already exactly the container size keeps its dimensions. An image with one side
        // matching and the other not is still scaled.
        if (h != containerHeight || w != containerWidth) {
            if (((float) containerWidth / w) < ((float) containerHeight / h))
                factor = ((float) containerWidth / w);
            else
                factor = ((float) containerHeight / h);

            // The casts truncate, so a scaled side can end up one pixel short of the exact
            // product.
            h = (int) (h * factor);
            w = (int) (w * factor);
        }

        // Passing true turns on filtering, which smooths the result when scaling, whether it
        // enlarges or shrinks the image.
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
