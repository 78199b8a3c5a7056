/*
 * Runs a two-photo frame editor: onCreate sizes the editing area from the screen, builds the
 * scrolling rows of frame thumbnails and stickers, wires the toolbar, and setLayout inflates the
 * chosen frame into rootLayout. Toolbar buttons set currentMode, and a tap on the left or right
 * label then acts on firstBitmap or secondBitmap by that mode: pick a new photo from camera or
 * gallery, hand it to EffectsActivity, or mirror it. Results return through onActivityResult,
 * which decodes and scales the bitmap with resizeImageToNewSize and attaches it through
 * singleImage or twoImages, each giving its view a MultiTouchListener for drag, pinch-scale and
 * rotate. saveImage captures rootLayout as a bitmap, stores it with saveBitmap and opens
 * ShareImage with the resulting uri. imageSlot must be set by a label tap before a camera, gallery
 * or effects result arrives, because each of those branches switches on it.
 */
package com.dalladex.ValentinesDayFrames;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dalladex.ValentinesDayFrames.multitouch.ScaleGestureDetector;
import com.dalladex.ValentinesDayFrames.multitouch.Vector2D;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the editor's state in fields shared by the anonymous listeners below; the static widget
 * fields are shared by all instances, so each onCreate overwrites them with its own views.
 */
public class DualFramesActivity extends AppCompatActivity
{
    Button yesButton;
    /**
     * position is the frame number, 1 to 10, taken from the intent and changed by
     * shapeClickListener; drawableId is reused as scratch space by the thumbnail and sticker
     * loops.
     */
    int position, spareWidth, drawableId;
    static TextView stickerText, doneText, effectsText, flipText, framesText, replaceText;
    static ImageButton photoButton, flipViewButton, replaceButton, shareImageButton, selectSuitButton, stickerButton;
    /**
     * Becomes true on the first sticker delete and nothing in this class sets it back, so from
     * then on onEdit hides the sticker row instead of showing it; being static, it also carries
     * over to later instances.
     */
    static boolean stickerRemoved;
    boolean imagesShown, effectsShown;
    int screenWidth, screenHeight;
    /**
     * imageSlot is "first" or "second" after a label tap; currentMode is "replace", "effects" or
     * "flip" and decides what that tap does.
     */
    String imageSlot, currentMode, category;
    RelativeLayout rootLayout, cameraGalleryLayout, exitLayout;
    LinearLayout buttonLayout, leftRightLayout, imagesLayout, stickersLayout;
    TextView leftImageText, rightImageText;
    String manufacturer;
    Bitmap loadedBitmap,previewBitmap;
    static HorizontalScrollView imagesScrollView, stickersScrollView;
    /**
     * shapeButtons and stickerButtons hold the generated thumbnail buttons; selectedShapeButton is
     * the one with the highlight background.
     */
    ImageButton cameraButton, galleryButton, cancelButton, selectedShapeButton, shapeButtons[], stickerButtons[];
    ImageView firstImageView, secondImageView;
    final Context context = this;
    DisplayMetrics displayMetrics;
    View frameView;
    ProgressDialog progressDialog;
    /**
     * The left and right photos; they survive frame changes because setLayout re-attaches them to
     * the new frame's image views.
     */
    Bitmap firstBitmap, secondBitmap;
    /**
     * Built on the main thread, so runnables posted to it run on the UI thread and may touch
     * views.
     */
    Handler handler = new Handler();
    /**
     * These flags only choose which flip icon is shown; the bitmap is mirrored on every flip tap
     * whatever their value.
     */
    Boolean firstFlipped= true, secondFlipped= true;
    /**
     * Stickers currently on screen in add order; setLayout clears it, and stickerClickListener
     * refuses a new sticker once it holds ten.
     */
    private ArrayList<View> mViews;
    /**
     * The sticker in edit mode, or null before the first sticker is added; setCurrentEdit and
     * onEdit keep at most one sticker in edit.
     */
    private StickerView1 mCurrentView;
    Button noButton;

    private static final String FOLDER_NAME = "photoedit/imageview/";

    /**
     * Request code matched in onActivityResult for both camera paths.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Content uri the newer camera path asks the camera app to write into; the result intent does
     * not carry it, so it is kept here and in the saved instance state.
     */
    private Uri selectedImageUri = null;
    /**
     * Created in each onResume and cancelled in onPause; a cancelled Timer cannot take new tasks,
     * so it is never reused.
     */
    private Timer orientationTimer;
    private static final int IMAGE_GALLERY_REQUEST = 20;
    /**
     * Read once; KITKAT and below use the thumbnail-style capture in Camera, later versions use
     * dispatchTakePictureIntent.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Builds the whole screen in one pass: finds views, sizes the editing area, fills the
     * thumbnail and sticker rows, starts in replace mode, registers every listener, and finally
     * shows the frame given by the intent's position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_dual_frames);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        buttonLayout = findViewById(R.id.buttonlayout);

        selectSuitButton = findViewById(R.id.selectsuitbutton);
        shareImageButton = findViewById(R.id.shareimagebutton);
        flipViewButton = findViewById(R.id.flipview);
        photoButton = findViewById(R.id.Photo);
        replaceButton = findViewById(R.id.replace);
        replaceText = findViewById(R.id.replace_text);
        imagesScrollView = findViewById(R.id.scrollViewImages);
        doneText = findViewById(R.id.done_text);

        effectsText = findViewById(R.id.effects_text);
        flipText = findViewById(R.id.flip_text);
        framesText = findViewById(R.id.frames_text);

        stickersScrollView = findViewById(R.id.scrollView_stickers);
        stickersLayout = findViewById(R.id.linear);
        rootLayout = findViewById(R.id.rootRelative);
        stickerButton = findViewById(R.id.sticker);
        stickerText = findViewById(R.id.sticker_text);

        imagesLayout = findViewById(R.id.linear_images);
        leftRightLayout = findViewById(R.id.linear_l_r);
        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);
        cancelButton = findViewById(R.id.cancel);
        cameraGalleryLayout = findViewById(R.id.rel_c_g);

        leftImageText = findViewById(R.id.left_image);
        rightImageText = findViewById(R.id.right_image);

        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);

        imagesScrollView.setVisibility(View.INVISIBLE);
      
        selectSuitButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        framesText.setTextColor(getResources().getColor(R.color.default_color));
        mViews = new ArrayList<>();

        // Screen size in pixels, read once here; onActivityResult and resizeImageToNewSize calls
        // reuse it.
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Publishes the screen width less 100 px and the full height on SlideApplication; onResume
        // writes the same values again.
        SlideApplication.bit_width=screenWidth-100;
        SlideApplication.bit_height=screenHeight;

                // Passed on unchanged to ShareImage when an image is saved.
                category = getIntent().getStringExtra("category");

        // Picks the frame to show first: createShapesLayout highlights thumbnail position - 1 and
        // setLayout inflates the matching frame.
        position = getIntent().getExtras().getInt("position");
        // This value is overwritten by the loops in createShapesLayout and createStickerLayout
        // before it is read anywhere.
        drawableId = getResources().getIdentifier("dual_" + position, "drawable", getPackageName());


        // Fits a sample landscape drawable into the screen width less 80 dp and the screen height;
        // its resulting width measures how much room is left for the toolbar. Example: screen
        // 1920x1080 at density 3 gives a 1680x1080 box; a 1600x900 drawable is scaled by min(1.05,
        // 1.2) to 1680x945.
        try {
            previewBitmap = resizeImageToNewSize(BitmapFactory.decodeResource(getResources(), R.drawable.landscape_1), (int) (screenWidth - (80 * displayMetrics.density)), screenHeight);
        } catch (Exception e) {
        }
        // Continuing the example, spareWidth is 1920 - 1680 = 240, which takes the middle branch
        // below.
        spareWidth = screenWidth - previewBitmap.getWidth();

        // Under 100 px spare, the frame fills the whole screen and the toolbar lies over it on a
        // translucent background.
        if (spareWidth < 100)
        {
            rootLayout.getLayoutParams().width = screenWidth;
            rootLayout.getLayoutParams().height = screenHeight;
            buttonLayout.setBackgroundColor(getResources().getColor(R.color.trans_colourbackground));
        }
        else if (spareWidth >= 300)
        {
            rootLayout.getLayoutParams().width = (int) (screenWidth - (100 * displayMetrics.density));
            rootLayout.getLayoutParams().height = screenHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // RIGHT_OF the frame layout is what places the toolbar beside the picture rather than
            // over it.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.rootRelative);
            buttonLayout.setLayoutParams(params);
        }
        else
        {
            rootLayout.getLayoutParams().width = (int) (screenWidth - (80 * displayMetrics.density));
            rootLayout.getLayoutParams().height = screenHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.rootRelative);
            buttonLayout.setLayoutParams(params);
        }

        // The scroll views are emptied so imagesLayout and stickersLayout can be added back to
        // them once filled.
        imagesScrollView.removeAllViews();
        // Ten thumbnails, matching drawables dual1 to dual10 and the ten cases handled by
        // setLayout.
        createShapesLayout(10);

        stickersLayout.removeAllViews();
        stickersScrollView.removeAllViews();

        // Thirty-seven sticker thumbnails, using drawables sticker0 to sticker36.
        createStickerLayout(37);
        // The screen opens in replace mode with the left and right labels visible and the replace
        // button highlighted.
        leftRightLayout.setVisibility(View.VISIBLE);
        currentMode = "replace";
        replaceButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
        replaceText.setTextColor(getResources().getColor(R.color.selected_color));
        // A touch on the frame area outside a photo ends sticker editing; returning true consumes
        // the touch.
        rootLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
                return true;
            }
        });

        // Marks the left photo as target, then acts on currentMode; imageSlot is set first so a
        // later camera, gallery or effects result lands in the first slot.
        leftImageText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                imageSlot = "first";
                switch (currentMode) {
                    case "replace":
                        // Replace opens the camera/gallery chooser; the chosen image comes back
                        // through onActivityResult.
                        cameraGalleryLayout.setVisibility(View.VISIBLE);
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        replaceButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                        replaceText.setTextColor(getResources().getColor(R.color.default_color));
                        break;
                    case "effects":
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        if (firstBitmap != null) {
                            // Effects writes the photo to a private file, then after one second
                            // starts EffectsActivity with request code 10; the result branch for
                            // code 10 reads the edited file back into this slot.
                            progressDialog = progressDialog.show(context, "Please Wait", "image is processing");
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // saveToInternalStorage returns the directory path, not the
                                    // file path; EffectsActivity receives that directory, and the
                                    // code 10 branch joins it with temp_img.png again.
                                    String tempImageUri = saveToInternalStorage(firstBitmap);
                                    // start another activity here while dismissing the current progrss dialog
                                    if (!isApplicationSentToBackground(context)) {
                                        Intent intent = new Intent(DualFramesActivity.this, EffectsActivity.class);
                                        intent.putExtra("image_uri", tempImageUri);
                                        startActivityForResult(intent, 10);
                                    }
                                    progressDialog.dismiss();
                                    photoButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                                    effectsText.setTextColor(getResources().getColor(R.color.default_color));
                                }
                            }, 1000);
                        } else {
                            Toast.makeText(context, "Please add image", Toast.LENGTH_SHORT).show();
                            photoButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                            effectsText.setTextColor(getResources().getColor(R.color.default_color));
                        }
                        break;
                    case "flip": {
                        if (firstBitmap != null) {
                            // Toggles the icon between flip_1 and flip_2; the mirroring below
                            // happens either way.
                            if (firstFlipped) {
                                firstFlipped = false;
                                flipViewButton.setImageResource(R.drawable.flip_2);
                            } else {
                                firstFlipped = true;
                                flipViewButton.setImageResource(R.drawable.flip_1);
                            }
                            // flip the original bitmap
                            firstBitmap = flip(firstBitmap, 2);
                            // flip returns a new bitmap, so the view has to be given it again.
                            firstImageView.setImageBitmap(firstBitmap);
                        } else {
                            leftRightLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, "Please add image", Toast.LENGTH_SHORT).show();
                            flipViewButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                            flipText.setTextColor(getResources().getColor(R.color.default_color));
                        }

                        break;
                    }
                }
            }
        });

        // Same three modes as the left label, acting on secondBitmap and secondImageView.
        rightImageText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {imageSlot = "second";
                switch (currentMode) {
                    case "replace":
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        cameraGalleryLayout.setVisibility(View.VISIBLE);
                        replaceButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                        replaceText.setTextColor(getResources().getColor(R.color.default_color));
                        break;
                    case "effects":
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        if (secondBitmap != null) {
                            progressDialog = progressDialog.show(context, "Please Wait", "image is processing");
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String tempImageUri = saveToInternalStorage(secondBitmap);
                                    // start another activity here while dismissing the current progrss dialog
                                    if (!isApplicationSentToBackground(context)) {
                                        Intent intent = new Intent(DualFramesActivity.this, EffectsActivity.class);
                                        intent.putExtra("image_uri", tempImageUri);
                                        startActivityForResult(intent, 10);
                                    }
                                    progressDialog.dismiss();
                                    photoButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                                    effectsText.setTextColor(getResources().getColor(R.color.default_color));
                                }
                            }, 1000);
                        } else {
                            Toast.makeText(context, "Please add image", Toast.LENGTH_SHORT).show();
                            photoButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                            effectsText.setTextColor(getResources().getColor(R.color.default_color));
                        }
                        break;
                    case "flip": {
                        if (secondBitmap != null) {
                            if (secondFlipped) {
                                secondFlipped = false;
                                flipViewButton.setImageResource(R.drawable.flip_2);
                            } else {
                                secondFlipped = true;
                                flipViewButton.setImageResource(R.drawable.flip_1);
                            }
                            // flip the original bitmap
                            secondBitmap = flip(secondBitmap, 2);
                            secondImageView.setImageBitmap(secondBitmap);
                        } else {
                            leftRightLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, "Please add image", Toast.LENGTH_SHORT).show();
                            flipViewButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                            flipText.setTextColor(getResources().getColor(R.color.default_color));
                        }

                        break;
                    }
                }
            }
        });

        // Replace mode: a second tap while already in replace mode toggles the label row off,
        // leaving every button unhighlighted through changeColors; any other tap shows the row and
        // highlights replace.
        replaceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // changeColors runs first in every toolbar handler so that at most one button ends
                // up highlighted.
                changeColors();
                imagesScrollView.setVisibility(View.INVISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);
                System.out.println("@@@@@@@@@@ fun type " + currentMode);
                if (currentMode.equalsIgnoreCase("replace")) {
                    currentMode = "replace";
                    if (leftRightLayout.getVisibility() == View.VISIBLE) {
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    else
                        leftRightLayout.setVisibility(View.VISIBLE);
                } else {
                    currentMode = "replace";
                    leftRightLayout.setVisibility(View.VISIBLE);
                }

                replaceButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                replaceText.setTextColor(getResources().getColor(R.color.selected_color));

            }
        });
        // Effects mode, with the same toggle rules as replace: a repeat tap while the labels show
        // hides them and returns before highlighting.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColors();
                imagesScrollView.setVisibility(View.INVISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);
                System.out.println("@@@@@@@@@@ fun type " + currentMode);
                if (currentMode.equalsIgnoreCase("effects")) {
                    currentMode = "effects";
                    if (leftRightLayout.getVisibility() == View.VISIBLE) {
                        effectsShown = false;
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        return;
                    } else {
                        effectsShown = true;
                        leftRightLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentMode = "effects";
                    leftRightLayout.setVisibility(View.VISIBLE);
                }
                photoButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                effectsText.setTextColor(getResources().getColor(R.color.selected_color));
            }
        });
        // Flip mode, with the same toggle rules; the actual flipping happens in the label
        // handlers.
        flipViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColors();
                imagesScrollView.setVisibility(View.INVISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);
                System.out.println("@@@@@@@@@@ fun type " + currentMode);
                if (currentMode.equalsIgnoreCase("flip")) {
                    currentMode = "flip";
                    if (leftRightLayout.getVisibility() == View.VISIBLE) {
                        leftRightLayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    else
                        leftRightLayout.setVisibility(View.VISIBLE);
                } else {
                    currentMode = "flip";
                    leftRightLayout.setVisibility(View.VISIBLE);
                }

                flipViewButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                flipText.setTextColor(getResources().getColor(R.color.selected_color));
            }
        });


        // Toggles the sticker row and hides the labels and frame row; the sticker text is
        // highlighted only when the row is shown.
        stickerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeColors();
                leftRightLayout.setVisibility(View.INVISIBLE);
                imagesScrollView.setVisibility(View.INVISIBLE);
                if (stickersScrollView.getVisibility() == View.INVISIBLE)
                {
                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));
                    stickersScrollView.setVisibility(View.VISIBLE);
                }
                else
                {
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    stickerText.setTextColor(Color.WHITE);
                }
            }
        });
        // Toggles the frame thumbnail row; the frames button is highlighted only when the row
        // becomes visible.
        selectSuitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeColors();
                leftRightLayout.setVisibility(View.INVISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);

                if (imagesScrollView.getVisibility() == View.INVISIBLE) {
                    imagesShown = true;
                    imagesScrollView.setVisibility(View.VISIBLE);

                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    framesText.setTextColor(getResources().getColor(R.color.selected_color));
                }
                else
                {
                    imagesShown = false;
                    imagesScrollView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Closes the exit confirmation shown by onBackPressed.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                // Portrait is requested before finishing, so the next screen is not left in the
                // landscape this screen forces.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                DualFramesActivity.this.finish();
            }
        });

        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer" + manufacturer);

        // KITKAT and below use the plain capture intent; later versions have the camera write a
        // full-size photo to a FileProvider uri.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
                        Camera(view);
                    }
                    else
                    {
                        dispatchTakePictureIntent();
                    }

            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);

            }
        });
        // Hides the chooser and clears the replace highlight, leaving imageSlot as it was.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraGalleryLayout.setVisibility(View.INVISIBLE);
                replaceButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                replaceText.setTextColor(getResources().getColor(R.color.default_color));
            }
        });

        // On the first call no bitmaps exist, so only the frame is shown.
        setLayout(position);
    }

    /**
     * Creates a sticker from the tapped thumbnail's tag, adds it over the frame and makes it the
     * one in edit. The tag is the thumbnail index, so tapping thumbnail 5 loads drawable sticker_5
     * while the thumbnail itself shows sticker5.
     */
    private void addStickerView(View v) {
        final StickerView1 stickerView1 = new StickerView1(getApplicationContext());
        String img_name = "sticker_" + v.getTag();
        int resId = context.getResources().getIdentifier(img_name, "drawable", context.getPackageName());
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();
        stickerView1.setBitmap(bitmap);
        stickerView1.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removing from mViews as well as the layout frees a place under the ten-sticker
                // limit.
                mViews.remove(stickerView1);
                rootLayout.removeView(stickerView1);
                stickerRemoved = true;
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                // Moves edit mode from the previous sticker to the tapped one; changeColors in
                // between also clears it, so the new sticker is turned on last.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                changeColors();
                mCurrentView.setInEdit(true);
                // After any sticker has been deleted, editing a sticker hides the sticker row;
                // before that, it shows the row.
                if (stickerRemoved)
                {
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    stickerText.setTextColor(getResources().getColor(R.color.default_color));
                }
                else
                {
                    stickersScrollView.setVisibility(View.VISIBLE);
                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));
                }
                imagesScrollView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
                // Moves the sticker to the end of mViews. Example: [A, B, C] with A on top gives
                // [B, C, A]; C on top changes nothing. Only the list order changes here.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView1 stickerTemp = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        // Each sticker view fills rootLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(stickerView1, lp);
        rootLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        mViews.add(stickerView1);
        // Ends edit on the previous sticker before the new one goes into edit.
        setCurrentEdit(stickerView1);
    }

    /**
     * Creates an empty file in the app-specific Pictures folder for the camera to write into;
     * createTempFile appends random digits between the JPEG_ timestamp prefix and .jpg, so two
     * calls in the same second still get different files.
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
     * Deletes the cache directory and everything under it; any exception is swallowed.
     */
    public static void deleteCache(Context context)
    {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }
    /**
     * Deletes depth first, children before their directory, and stops at the first child that
     * cannot be deleted, returning false. A null or missing path also returns false, and a plain
     * file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no app can handle image capture or the target file cannot be created;
     * otherwise the FileProvider uri is stored in selectedImageUri before launching, since the
     * result path reads the photo from it.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile "+photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to equal the one the FileProvider is registered under,
                // or getUriForFile throws.
                selectedImageUri = FileProvider.getUriForFile(this,
                        "com.dalladex.ValentinesDayFrames.fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Allows at most ten stickers: with ten already in mViews, size 10 > 9 shows the toast and
     * nothing is added.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViews.size() > 9)
                Toast.makeText(context, "Please remove some stickers to add more stickers", Toast.LENGTH_SHORT).show();
            else
                addStickerView(v);
        }
    };

    /**
     * Type 1 mirrors top to bottom, type 2 left to right, any other type returns null. Example for
     * type 2: in a 100-pixel-wide bitmap, column 0 ends up at column 99. Each call creates a new
     * bitmap with filtering on.
     */
    public static Bitmap flip(Bitmap bitmap, int type)
    {
        Matrix matrix = new Matrix();
        if (type == 1)
            matrix.preScale(1.0f, -1.0f);
        else if (type == 2)
            matrix.preScale(-1.0f, 1.0f);
        else
            return null;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as PNG to temp_img.png in a private app directory, overwriting the
     * previous one, and returns the directory's absolute path. The quality value 100 is ignored
     * for PNG, which is lossless.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("ValentinesDayFrames", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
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
        return directory.getAbsolutePath();
    }

    /**
     * Keeps the one-sticker-in-edit rule: the old sticker leaves edit mode before the new one
     * enters it.
     */
    private void setCurrentEdit(StickerView1 stickerView)
    {
        if (mCurrentView != null)
            mCurrentView.setInEdit(false);
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }
    /**
     * Launches capture without an output uri, so the result carries either a data uri or a
     * thumbnail bitmap under the "data" extra; onActivityResult reads whichever is present.
     */
    public void Camera(View view)
    {
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(camera_intent, CAMERA_REQUEST);
    }

    /**
     * Resets every toolbar icon and label to the default color and ends sticker editing; callers
     * then highlight the one item that is active.
     */
    public void changeColors()
    {
        if (mCurrentView !=null)
            mCurrentView.setInEdit(false);
        shareImageButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        flipViewButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        photoButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        selectSuitButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);

        stickerText.setTextColor(getResources().getColor(R.color.default_color));
        doneText.setTextColor(getResources().getColor(R.color.default_color));

        effectsText.setTextColor(getResources().getColor(R.color.default_color));
        flipText.setTextColor(getResources().getColor(R.color.default_color));
        framesText.setTextColor(getResources().getColor(R.color.default_color));
        replaceButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        replaceText.setTextColor(getResources().getColor(R.color.default_color));
    }

    /**
     * Adds size frame thumbnails of 90x60 dp to imagesLayout, so at density 2 each is 180x120 px.
     * Each button's id and tag are its index i, and it shows drawable dual(i+1);
     * shapeClickListener turns the id back into a frame number.
     */
    public void createShapesLayout(int size)
    {
        final int imageHeight, imageWidth;
        imageWidth = (int) (90 * getResources().getDisplayMetrics().density);
        imageHeight = (int) (60 * getResources().getDisplayMetrics().density);

        shapeButtons = new ImageButton[size];
        for (int i = 0; i < size; i++)
        {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);

            System.out.println("$$$$$$$$ i value " + i);
            shapeButtons[i] = new ImageButton(getApplicationContext());
            shapeButtons[i].setLayoutParams(layoutParams);
            shapeButtons[i].setScaleType(ImageView.ScaleType.FIT_XY);
            shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
            shapeButtons[i].setPadding(5, 5, 5, 5);
            shapeButtons[i].setTag(i);
            shapeButtons[i].setId(i);
            drawableId = getResources().getIdentifier("dual" + (i + 1), "drawable", getPackageName());
            shapeButtons[i].setImageResource(drawableId);

            shapeButtons[i].setOnClickListener(shapeClickListener);
            imagesLayout.addView(shapeButtons[i]);

            // Highlights the thumbnail for the frame opened from the intent; position 3 highlights
            // index 2.
            if (i == position - 1) {
                selectedShapeButton = shapeButtons[i];
                selectedShapeButton.setBackgroundResource(R.drawable.transparent_red_bg);
            }
        }
        // imagesLayout was detached by removeAllViews in onCreate, so it is put back into the
        // scroll view once filled.
        imagesScrollView.addView(imagesLayout);
    }
    /**
     * Turns the tapped thumbnail's id into a frame number, moves the red highlight to it and
     * rebuilds the frame. Example: the third thumbnail has id 2, giving position 3 and layout
     * dual_frame3.
     */
    View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton selectedButton = (ImageButton) v;

            int id = selectedButton.getId();
            position = id + 1;
            if (selectedShapeButton != null)
                selectedShapeButton.setBackgroundResource(0);
            selectedShapeButton = selectedButton;
            selectedShapeButton.setBackgroundResource(R.drawable.transparent_red_bg);
            setLayout(position);
        }
    };

    /**
     * Adds size square sticker thumbnails of 60 dp, each showing sticker(i) with its index as id
     * and tag, then puts stickersLayout back into the scroll view.
     */
    public void createStickerLayout(int size)
    {
        float imageHeight = 60 * getResources().getDisplayMetrics().density;
        stickerButtons = new ImageButton[size];
        for (int i = 0; i < size; i++) {

            stickerButtons[i] = new ImageButton(getApplicationContext());
            stickerButtons[i].setLayoutParams(new LinearLayout.LayoutParams((int) imageHeight, (int) imageHeight));
            stickerButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Alpha 00 makes the background fully transparent.
            stickerButtons[i].setBackgroundColor(Color.parseColor("#00ffffff"));

            drawableId = getApplicationContext().getResources().getIdentifier("sticker" + i, "drawable", getApplicationContext().getPackageName());
            stickerButtons[i].setImageResource(drawableId);
            stickerButtons[i].setTag(i);
            stickerButtons[i].setId(i);
            stickerButtons[i].setOnClickListener(stickerClickListener);
            stickersLayout.addView(stickerButtons[i]);
        }
        stickersScrollView.addView(stickersLayout);
        // Both calls leave the row scrolled to its start.
        stickersScrollView.fullScroll(View.FOCUS_LEFT);
        stickersScrollView.smoothScrollTo(0, 0);
    }
    /**
     * Renders rootLayout, with the frame, photos and stickers, into a new ARGB_8888 bitmap. The
     * drawing-cache copy only supplies the size; the pixels come from drawing the view again onto
     * a canvas. saveImage calls changeColors first, which takes the current sticker out of edit
     * mode before this capture.
     */
    public Bitmap getScreenShot() {
        View view = findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        Bitmap screenshotBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotBitmap);
        view.draw(canvas);
        return screenshotBitmap;
    }

    /**
     * Returns true only when the top activity of the top running task belongs to another package;
     * an empty task list or any exception gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The chooser is hidden for every result, cancelled ones included.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent intent)
    {
        cameraGalleryLayout.setVisibility(View.INVISIBLE);

         if (request_code == CAMERA_REQUEST && result_code == RESULT_OK) {
                 // Result of Camera: the photo arrives as a data uri or, without one, as the
                 // thumbnail bitmap in the "data" extra; any exception shows the
                 // incompatible-image toast.
                 if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
                     try {
                         Uri selectedImageUri = intent.getData();
                         InputStream image_stream = null;
                         if (selectedImageUri != null) {
                             try {

                                 image_stream = getContentResolver().openInputStream(selectedImageUri);

                             } catch (FileNotFoundException e) {

                                 e.printStackTrace();
                             }
                             try (InputStream in = image_stream) {
                                 loadedBitmap = BitmapFactory.decodeStream(in);
                             }

                         } else {
                             Bundle extras = intent.getExtras();
                             loadedBitmap = (Bitmap) extras.get("data");
                             ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                             loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                         }
                         DisplayMetrics metrics = getResources().getDisplayMetrics();

                         int screenWidth = metrics.widthPixels;
                         int screenHeight = metrics.heightPixels;
                         // The bitmap is fitted into the screen less 50 dp of height. Example:
                         // 1920x1080 at density 3 gives a 1920x930 box.
                         int actionBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
                         // Bitmaps of 10 px or less on either side are treated as unreadable, just
                         // like a failed decode.
                         if (loadedBitmap != null && loadedBitmap.getWidth() > 10 && loadedBitmap.getHeight() > 10) {
                             loadedBitmap = resizeImageToNewSize(loadedBitmap, screenWidth, screenHeight - actionBarHeight);
                             // Stores the bitmap in the slot picked by the last label tap and
                             // attaches it to the current frame; any other imageSlot value stores
                             // nothing.
                             switch (imageSlot) {
                                 case "first":
                                     firstBitmap = loadedBitmap;

                                     singleImage();
                                     break;
                                 case "second":
                                     secondBitmap = loadedBitmap;
                                     twoImages();
                                     break;
                                 default:
                                     break;
                             }
                         } else {
                             Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                         }
                     } catch (Exception e) {
                         Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                         System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! !! ee" + e.getMessage());
                     }
                 }
                 else if(sdkVersion>=Build.VERSION_CODES.KITKAT_WATCH&& request_code==CAMERA_REQUEST&&result_code==RESULT_OK) {
                     InputStream image_stream1 = null;
                     Uri selectedImage = selectedImageUri;

                     try {

                         image_stream1 = getContentResolver().openInputStream(selectedImage);

                     } catch (FileNotFoundException e) {

                         e.printStackTrace();
                     }
                     try (InputStream in = image_stream1) {
                         loadedBitmap = BitmapFactory.decodeStream(in);
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                         DisplayMetrics metrics = getResources().getDisplayMetrics();

                         int screenWidth = metrics.widthPixels;
                         int screenHeight = metrics.heightPixels;
                         int actionBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
                         if (loadedBitmap != null && loadedBitmap.getWidth() > 10 && loadedBitmap.getHeight() > 10) {
                             loadedBitmap = resizeImageToNewSize(loadedBitmap, screenWidth, screenHeight - actionBarHeight);
                             switch (imageSlot) {
                                 case "first":
                                     firstBitmap = loadedBitmap;

                                     singleImage();
                                     break;
                                 case "second":
                                     secondBitmap = loadedBitmap;
                                     twoImages();
                                     break;
                                 default:
                                     break;
                             }
                         } else {
                             Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                         }



                 }


        } else if (request_code == IMAGE_GALLERY_REQUEST && result_code == RESULT_OK)
         {
           // A pick without data just returns; the chooser was already hidden above.
           Uri selectedImage = intent.getData();
           if(selectedImage==null)
           {
               return;
           }
           try {

                InputStream image_stream = null;
                try {
                    image_stream = getContentResolver().openInputStream(selectedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try (InputStream in = image_stream) {
                    loadedBitmap = BitmapFactory.decodeStream(in);
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                int actionBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
                if (loadedBitmap != null && loadedBitmap.getWidth() > 10 && loadedBitmap.getHeight() > 10) {
                    loadedBitmap = resizeImageToNewSize(loadedBitmap, screenWidth, screenHeight - actionBarHeight);
                    switch (imageSlot) {
                        case "first":
                            firstBitmap = loadedBitmap;

                            singleImage();
                            break;
                        case "second":
                            secondBitmap = loadedBitmap;
                            twoImages();
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
            }
        }
        else if (request_code == 10 && result_code == RESULT_OK)
        {
            // EffectsActivity returns a directory under effects_image_uri; the edited image is
            // read from temp_img.png inside it, the same name saveToInternalStorage writes.
            String effectsImageDir = intent.getStringExtra("effects_image_uri");
            try {
                File f=new File(effectsImageDir, "temp_img.png");
                FileInputStream in = new FileInputStream(f);
                loadedBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Fitted into the screen width and the height less 50 dp, the same box as the camera
            // and gallery paths.
            loadedBitmap = resizeImageToNewSize(loadedBitmap, screenWidth, (int) (screenHeight - 50 * displayMetrics.density));
            switch (imageSlot)
            {
                case "first":
                    firstBitmap = loadedBitmap;
                    // Only the bitmap is swapped; the image view keeps its listener and any drag,
                    // scale or rotation already applied.
                    firstImageView.setImageBitmap(firstBitmap);
                    break;
                case "second":
                    secondBitmap = loadedBitmap;
                    secondImageView.setImageBitmap(secondBitmap);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the system picker over external images; the result comes back with
     * IMAGE_GALLERY_REQUEST.
     */
    public void openGallery(View view)
    {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, IMAGE_GALLERY_REQUEST);
    }

    /**
     * Returns a bitmap that fits inside the given box with the aspect ratio kept, scaling up as
     * well as down. Example: 4000x3000 into 1920x930 gives rates 0.48 and 0.31, so 0.31 wins and
     * the result is 1240x930. A bitmap already of the exact box size is rescaled to that same
     * size.
     */
    public Bitmap resizeImageToNewSize(Bitmap loadedBitmap, int screenWidth, int screenHeight)
    {
        int currentBitmapWidth = loadedBitmap.getWidth();
        int currentBitmapHeight = loadedBitmap.getHeight();

        int newWidth = screenWidth;
        int newHeight = screenHeight;
        float rate = 0.0f;

        if (currentBitmapHeight != screenHeight ||currentBitmapWidth != screenWidth) {
            // scale by the smaller of the two ratios so the bitmap fits and keeps its aspect ratio
            rate=(float)newWidth/(float)currentBitmapWidth;
            float heightRate = (float) newHeight / (float) currentBitmapHeight;
            // On a tie the height rate is taken, which is the same value anyway.
            if (!(rate < heightRate)) {
                rate = heightRate;
            }
            // The int casts truncate, so a side can come out one pixel below the box.
            newHeight =(int) (currentBitmapHeight * rate);
            newWidth =(int) (currentBitmapWidth * rate);
        }
        return Bitmap.createScaledBitmap(loadedBitmap, newWidth, newHeight, true);
    }

    /**
     * Back never leaves directly; it shows the exit confirmation, and only the yes button finishes
     * the activity.
     */
    @Override
    public void onBackPressed()
    {
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume()
    {
        // From API 27 on, landscape is requested every 300 ms on a Timer thread, from each resume
        // until the next pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            orientationTimer = new Timer();
            orientationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the main thread.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }, 0, 300);
        }
        // Writes the shared sizes again and sets the name to "dual" on every resume.
        SlideApplication.bit_width=screenWidth-100;
        SlideApplication.bit_height=screenHeight;
        SlideApplication.name="dual";

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Stops the repeated landscape requests while paused; the next onResume starts a new
        // timer.
        if (orientationTimer != null)
            orientationTimer.cancel();
        super.onPause();
    }

    /**
     * Called before the activity may be destroyed, for example while the camera app is in front.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The view state saved by super is dropped; picUri and the slot the camera photo is for
        // are put after the clearing, so they are kept.
        savedInstanceState.clear();
        savedInstanceState.putParcelable("picUri",selectedImageUri);
        savedInstanceState.putString("imageSlot",imageSlot);
    }
    /**
     * Restores the camera target uri and the photo slot, so a camera result after recreation is
     * read from the right file and stored in the right slot.
     */
    protected void onRestoreInstanceState( @NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");
        imageSlot = savedInstanceState.getString("imageSlot");
    }
    /**
     * Deletes the app cache directory before the activity goes away; the gc and runFinalization
     * calls are only requests to the runtime.
     */
    @Override
    protected void onDestroy()
    {

        Runtime.getRuntime().gc();
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Saves the bitmap as a PNG in a shared Pictures folder and returns its uri, or null on
     * failure. From Android 10 (API 29) it inserts a MediaStore row and writes through the
     * resolver, returning a content uri; earlier it writes a file on external storage, registers
     * it by path and returns a file uri.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        Uri uri = null;
        Random random = new Random();
        // nextInt(1000) gives 0 to 999, so names run from ValentinesDayFrames_0.png to
        // ValentinesDayFrames_999.png.
        int randomNumber = random.nextInt(1000);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                String fileName = "ValentinesDayFrames"+"_" + randomNumber + ".png";
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // RELATIVE_PATH places the file in a ValentinesDayFrames folder under the public
                // Pictures directory.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "ValentinesDayFrames");
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                OutputStream outputStream;
                try {
                    outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));

                    // The stream returned by the resolver is cast to FileOutputStream. If it is a
                    // different type, the cast throws and the outer catch returns null.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, (FileOutputStream) outputStream);
                    Objects.requireNonNull(outputStream);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    uri = null;
                }
            } else {
                // Only this older branch checks for a null or recycled bitmap before writing.
                if (bitmap == null || bitmap.isRecycled()) {
                    return null;
                }
                File sdCardDirectory = new File(
                        Environment.getExternalStorageDirectory() + "/ValentinesDayFrames");
                if (!sdCardDirectory.exists())
                    sdCardDirectory.mkdirs();
                File image = new File(sdCardDirectory,String.format("%s_%d.png", "ValentinesDayFrames", randomNumber) );
                // A file with the same random name is deleted and recreated, so this save replaces
                // it. Example: if an earlier save also drew 42, ValentinesDayFrames_42.png now
                // holds the new image.
                if (image.exists() && image.delete()) {
                    try {
                        image.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                OutputStream fout = null;
                try
                {
                    fout = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.close();
                } catch (Exception e) {
                    return null;
                }
                // Registers the file by absolute path through the DATA column; the returned uri is
                // the file uri built below, not the row uri that insert returns.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "ValentinesDayFrames");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.DATA, image.getAbsolutePath());
                uri = Uri.fromFile(image.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e)
        {
            uri = null;
        }
        return uri;
    }

    /**
     * Highlights the done button, shows a progress dialog, and after one second captures, stores
     * and shares the framed picture.
     */
    public void saveImage(View v)
    {
        changeColors();
        imagesScrollView.setVisibility(View.INVISIBLE);
        stickersScrollView.setVisibility(View.INVISIBLE);
        shareImageButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);

        doneText.setTextColor(getResources().getColor(R.color.selected_color));
        // The work runs on the main thread after 1000 ms, so the dialog is on screen before the
        // capture and save block it.
        progressDialog = progressDialog.show(context, "Please Wait", "image is saving");
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // If saving fails, uri is null: that is reported and nothing opens.
                final Uri uri = saveBitmap(getScreenShot());

                if (uri == null)
                {
                    Toast.makeText(context, "Image not saved", Toast.LENGTH_SHORT).show();
                }
                else if (!isApplicationSentToBackground(context))
                {
                    // ShareImage receives the uri as a string along with the category from the
                    // intent.
                    Intent shareIntent = new Intent(DualFramesActivity.this, ShareImage.class);
                    shareIntent.putExtra("imageToShare-uri", uri.toString());
                    shareIntent.putExtra("category", category);
                    startActivity(shareIntent);
                }
                else
                {
                    // When the app is in the background, the just-saved picture is deleted (through
                    // the media store for a content uri) and rescanned, so no orphan image stays in
                    // the gallery.
                    final File fdelete = new File(uri.getPath());
                    new AsyncTask<Void, Void, Void>()
                    {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The file path is kept for the media scan after deleting.
                            String[] list = {uri.getPath()};
                            fdelete.delete();
                            if (fdelete.exists())
                                fdelete.delete();
                            // A content uri from the API 29 branch also has its MediaStore row
                            // removed.
                            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
                                getContentResolver().delete(uri, null, null);
                            MediaScannerConnection.scanFile(DualFramesActivity.this, list, null, null);
                            return null;
                        }
                    }.execute();
                }
                // The dialog is dismissed and the done highlight cleared in every outcome.
                progressDialog.dismiss();
                shareImageButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                doneText.setTextColor(getResources().getColor(R.color.default_color));
            }
        }, 1000);
    }

    /**
     * Replaces the frame with layout 1 to 10. Any other position keeps the previous frameView,
     * which is null on first use. Existing bitmaps are re-attached, but stickers are removed with
     * the other child views and no longer count towards the sticker limit.
     */
    public void setLayout(int position)
    {
        switch (position)
        {
            case 1:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame1, null);
                break;
            case 2:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame2, null);
                break;
            case 3:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame3, null);
                break;
            case 4:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame4, null);
                break;
            case 5:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame5, null);
                break;
            case 6:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame6, null);
                break;
            case 7:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame7, null);
                break;
            case 8:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame8, null);
                break;
            case 9:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame9, null);
                break;
            case 10:
                frameView = getLayoutInflater().inflate(R.layout.dual_frame10, null);
                break;

            default:
                break;
        }
        // All old children, stickers included, go before the new frame is added, so the frame is
        // always the only child at this point.
        rootLayout.removeAllViews();
        mViews.clear();
        rootLayout.addView(frameView);
        // The new frame has new image views, so photos come back at their default placement;
        // earlier drags, scales and rotations are not carried over.
        if (firstBitmap != null)
            singleImage();
        if (secondBitmap != null)
            twoImages();

    }

    /**
     * Shows firstBitmap in the current frame's img1 and gives that view a new MultiTouchListener;
     * frameView has to be set and contain img1.
     */
    public void singleImage()
    {
        firstImageView = frameView.findViewById(R.id.img1);
        firstImageView.setVisibility(View.VISIBLE);
        firstImageView.setImageBitmap(firstBitmap);

        firstImageView.setOnTouchListener(new MultiTouchListener(this, firstImageView));
    }

    /**
     * The same for secondBitmap in the frame's img2.
     */
    public void twoImages()
    {
        secondImageView = frameView.findViewById(R.id.img2);
        secondImageView.setVisibility(View.VISIBLE);
        secondImageView.setImageBitmap(secondBitmap);
        secondImageView.setOnTouchListener(new MultiTouchListener(this, secondImageView));

    }

    /**
     * Moves an image view by touch: one finger drags it in onTouch, and two fingers go through the
     * ScaleGestureDetector to move, which pivots, translates, scales and rotates it. All changes
     * are applied as view translation, scale, rotation and pivot.
     */
    public class MultiTouchListener implements View.OnTouchListener
    {
        /**
         * Gesture switches; when translation is off, onTouch returns right after the detector, so
         * one-finger drag and pinch panning both stop.
         */
        public boolean isRotateEnabled = true;
        public boolean isTranslateEnabled = true;
        public boolean isScaleEnabled = true;
        /**
         * Scale limits applied in move; the view never ends a pinch below 0.5 or above 10 times
         * its size.
         */
        public float minimumScale = 0.5f;
        public float maximumScale = 10.0f;
        private static final int INVALID_POINTER_ID = -1;
        /**
         * The pointer whose movement drives a one-finger drag, or -1 when no finger is down.
         */
        private int mActivePointerId = INVALID_POINTER_ID;
        private ScaleGestureDetector mScaleGestureDetector;
        /**
         * Coordinates are local to the view, which moves with the finger, so the offset from the
         * down point stays the per-event drag amount; these are set only on down and when the
         * active pointer hands over.
         */
        private float mPrevX;
        private float mPrevY;

        public MultiTouchListener(Context context, View imageView)
        {
            // The context and view arguments are not stored; each view gets its own listener
            // instance and so its own gesture state.
            mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // The detector sees every event first, so isInProgress is current when the move case
            // checks it.
            mScaleGestureDetector.onTouchEvent(view, event);
            if (!isTranslateEnabled)
                return true;
            // Touching a photo ends sticker editing.
            if (mCurrentView != null)
                mCurrentView.setInEdit(false);
            System.out.println("@@@@@@@@@ view tag "+view.getTag());
            final int action = event.getAction();
            switch (action & event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    {
                        mPrevX = event.getX();
                        mPrevY = event.getY();
                        // The first finger down becomes the active pointer.
                        mActivePointerId = event.getPointerId(0);
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                {
                    // findPointerIndex returns -1 once the active pointer is no longer in the
                    // event, and the move is then skipped.
                    int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1)
                    {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                            System.out.println("@@@@@@@@@@@@ mprevx "+x);
                            System.out.println("@@@@@@@@@@@@ mprevy "+mPrevY);
                        // While a pinch is in progress the one-finger drag is skipped, so the
                        // pinch alone moves the view.
                        if (!mScaleGestureDetector.isInProgress())
                            adjustTranslation(view, x - mPrevX, y - mPrevY);
                    }
                    break;
                    }
                case MotionEvent.ACTION_UP:{
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Extracts the index of the finger that lifted from the action bits.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);

                    if (pointerId == mActivePointerId)
                    {
                        // If the active finger lifted, the other one of the first two takes over.
                        // Example: with fingers at index 0 and 1, lifting index 0 makes index 1
                        // active and resets the previous point to its position, so the view does
                        // not jump.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPrevX = event.getX(newPointerIndex);
                        mPrevY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
            }
            return true;
        }

        /**
         * Turns pinch events into a TransformInfo: onScaleBegin records the starting focus point
         * as pivot and the starting span vector, and onScale measures scale, angle and focus shift
         * against them.
         */
        private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private float mPivotX;
            private float mPivotY;
            private Vector2D mPrevSpanVector = new Vector2D();

            @Override
            public boolean onScale(View view, ScaleGestureDetector detector)
            {
                TransformInfo info = new TransformInfo();
                // With scaling off the factor is 1, so move leaves the size unchanged.
                info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;

                // Passes the span vector recorded at onScaleBegin and the current one to
                // Vector2D.getAngle; with rotation off the angle delta is 0.
                info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;

                // The focus point's shift from the starting pivot becomes the pan amount.
                info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;

                info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;

                info.pivotX = mPivotX;
                info.pivotY = mPivotY;
                info.minimumScale = minimumScale;
                info.maximumScale = maximumScale;

                move(view, info);
                return false;
            }

            @Override
            public boolean onScaleBegin(View view, ScaleGestureDetector detector)
            {
                mPivotX = detector.getFocusX();
                mPivotY = detector.getFocusY();
                mPrevSpanVector.set(detector.getCurrentSpanVector());
                 return true;
            }
        }

        /**
         * Order matters: the pivot is set first so scale and rotation turn about the pinch focus,
         * then the pan is applied, then the clamped scale and the wrapped rotation. Example: scale
         * 8 times a factor of 1.5 gives 12, clamped to 10; 0.6 times 0.5 gives 0.3, raised to 0.5.
         */
        private void move(View view, TransformInfo info)
        {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            // scaleX alone is read and both axes are set, so the view stays uniformly scaled.
            float scale = view.getScaleX() * info.deltaScale;
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }

        /**
         * Maps a delta in the view's own coordinates through its matrix into parent coordinates
         * before adding it to the translation; mapVectors ignores the translation part. Example:
         * on a view scaled by 2, a 10 px local move shifts it by 20 px.
         */
        private void adjustTranslation(View view, float deltaX, float deltaY)
        {
            float[] deltaVector = {deltaX, deltaY};
            view.getMatrix().mapVectors(deltaVector);
            view.setTranslationX(view.getTranslationX() + deltaVector[0]);
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
        }

        /**
         * Changing the pivot alone would make a scaled or rotated view jump; this measures where
         * the local origin lands before and after the change and takes the difference off the
         * translation. Example: if the origin moves from (50, 40) to (70, 40), translationX drops
         * by 20.
         */
        private void computeRenderOffset(View view, float pivotX, float pivotY)
        {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY)
            {
                return;
            }
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        /**
         * Wraps the angle into -180 to 180 with a single ±360 step, enough for inputs between -540
         * and 540. Example: 190 becomes -170 and -200 becomes 160.
         */
        private float adjustAngle(float degrees)
        {
            if (degrees > 180.0f)
                degrees -= 360.0f;
            else if (degrees < -180.0f)
                degrees += 360.0f;

            return degrees;
        }

        /**
         * Holds the values onScale passes to move for one pinch step: pan deltas, scale factor,
         * angle, pivot and scale limits.
         */
        private class TransformInfo
        {
            public float deltaX;
            public float deltaY;
            public float deltaScale;
            public float deltaAngle;
            public float pivotX;
            public float pivotY;
            public float minimumScale;
            public float maximumScale;
        }
    }
    }
