/*
 * Lets the user place a photo under a decorative frame, move, scale and rotate it with gestures,
 * add stickers on top, mirror it, tint it with preset filters, and save the combined picture as a
 * PNG before opening ShareImage. onCreate reads the photo from temp_img.png in the directory named
 * by the launching intent and loads the frame drawable named by sub-category and position. Once
 * the root layout has been measured, it fits both bitmaps to that size. Touch gestures on the
 * photo update scale, rotation and focus fields, which mTouchListener turns into the photo's image
 * matrix. The flip and filter handlers share baseBitmap, originalBitmap and currentFilter, so each
 * keeps the other's effect, and saving captures the root layout as drawn.
 */
package com.dalladex.ValentinesDayFrames;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Holds all editor state in instance fields that the click handlers, gesture listeners and layout
 * callback read and write on the UI thread. The static initializer loads the native library before
 * any instance exists, because the Filter library used in applyFilter processes pixels in native
 * code.
 */
public class DpActivity extends AppCompatActivity{

    ImageButton selectSuitButton, shareButton, flipButton, photoButton, stickerButton, selectedFilterButton;
    String category, subCategoryName;
    TextView saveText, effectsText, flipText, framesText, stickerText;
    /**
     * True while the photo shows its unmirrored base. The flip handler toggles it and picks the
     * branch from it.
     */
    Boolean isNotFlipped = true;
    ImageView topImage, bottomImage;
    HorizontalScrollView framesScroll, effectsScroll;
    RelativeLayout rootLayout, gridLayout;
    ImageButton[] frameButtons;
    /**
     * sourceBitmap is the decoded temp file and scaledBitmap is that photo fitted to the measured
     * root. baseBitmap is the unmirrored, unfiltered fitted photo. originalBitmap is the base as
     * currently displayed, mirrored or not, and is what copyUnfilteredImage copies.
     * filterSourceBitmap and filteredBitmap are the copy and result of filterBaseImage.
     * originalCanvasBitmap is the copy applyFilter works on, and screenShotBitmap is the last
     * captured picture.
     */
    Bitmap sourceBitmap, frameBitmap, originalBitmap, baseBitmap, scaledBitmap = null, filterSourceBitmap, filteredBitmap, originalCanvasBitmap, screenShotBitmap;
    Context context;
    Uri savedImageUri;
    LinearLayout imagesLayout;
    /**
     * selectedPosition is the 1-based frame number, so frame button i stands for position i + 1.
     * viewWidth and viewHeight stay 0 until the global layout callback in onCreate stores the
     * measured root size.
     */
    int stickerId, resId, selectedPosition, viewWidth, viewHeight, screenWidth, screenHeight;
    ImageButton selectedFrameButton;
    ProgressDialog progressDialog;
    ImageButton[] stickerButtons;
    private GestureDetector gestureDetector1;
    private GestureDetector gestureDetector2;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    /**
     * The sticker currently in edit mode. It stays null until the first sticker is added, which is
     * why most handlers check it before calling setInEdit.
     */
    private StickerView1 mCurrentView;
    /**
     * Stickers in the order they were added, with onTop moving a sticker to the end. Its size is
     * what stickerClickListener checks to limit how many stickers can exist.
     */
    private ArrayList<View> mViews;
    private int mImageWidth;
    private int mImageHeight;
    private Matrix mMatrix = new Matrix();
    /**
     * Gesture state folded into mMatrix on every touch. The scale is kept between 0.1 and 10 by
     * ScaleListener, rotation is in degrees, and the focus is the point in view coordinates where
     * the photo's centre is placed.
     */
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mAlpha = 255;
    /**
     * Null means no filter. Kept after applyFilter so that a later flip can reapply the same
     * filter through applyCurrentFilter.
     */
    Filter currentFilter;
    ScrollView stickerScrollView;
    RelativeLayout exitLayout;
    Button noButton, yesButton;
    /**
     * Created while the activity is constructed on the main thread, so the Runnable posted by
     * saveImage runs on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * A second pinch detector, fed from the activity's own onTouchEvent rather than from the
     * photo's touch listener.
     */
    ScaleGestureDetector scaleZoomDetector;
    Matrix zoomMatrix;
    /**
     * Set to the screen width in onCreate. scaleImage uses it as the largest side it decodes at
     * full resolution.
     */
    static int maxDecodeSize;

    boolean isAdShown = false;
    InterstitialAd interstitialAd;

    static {
        // Must run before any Filter.processFilter call. Loading it in the static block guarantees
        // this for every instance.
        System.loadLibrary("NativeImageProcessor");
    }

    public DpActivity() {
        currentFilter = null;
        // Stores the activity itself as the context used for toasts and resource lookups in the
        // listeners.
        context = this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp);
        selectSuitButton = findViewById(R.id.selectsuitbutton);
        shareButton = findViewById(R.id.shareimagebutton);
        flipButton = findViewById(R.id.flipview);
        photoButton = findViewById(R.id.Photo);
        saveText = findViewById(R.id.save_text);
        effectsText = findViewById(R.id.effects_text);
        flipText = findViewById(R.id.flip_text);
        framesText = findViewById(R.id.frames_text);
        topImage = findViewById(R.id.top);
        bottomImage = findViewById(R.id.bottom);
        framesScroll = findViewById(R.id.scrollViewImages_frames);
        effectsScroll = findViewById(R.id.effectsScroll);
        rootLayout = findViewById(R.id.rootRelative);
        stickerButton = findViewById(R.id.sticker);
        stickerText = findViewById(R.id.sticker_text);
        stickerScrollView = findViewById(R.id.scrollView_stickers);
        gridLayout = findViewById(R.id.rel_grid);
        imagesLayout = findViewById(R.id.linear_images);

        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);

        mViews = new ArrayList<>();

        // Filter1 clears the filter, so it starts highlighted to match currentFilter being null.
        selectedFilterButton = findViewById(R.id.Filter1);
        selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);

        showFullscreenAd();

        SlideApplication.isDpCat = true;

        // Screen size in pixels. The square frame layout, the sticker grid cell size and
        // maxDecodeSize all derive from it.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        category = getIntent().getStringExtra("category");
        subCategoryName = getIntent().getStringExtra("sub_cat_name");

        // The launching intent must carry extras with "position". The value is the 1-based frame
        // number used in resource names below.
        Bundle bundle = getIntent().getExtras();
        selectedPosition = bundle.getInt("position");
        // The "image_Uri" extra is used as a directory path, not parsed as a uri. The photo is
        // read from temp_img.png inside it. If reading fails, the stack trace is printed and
        // sourceBitmap stays null, yet the lines below read its width, so the file must exist and
        // decode.
        String uriString = getIntent().getStringExtra("image_Uri");
        try {
            File f = new File(uriString, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            sourceBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        originalBitmap = sourceBitmap;
        // Records the decoded photo size. The gesture matrix uses these numbers to centre the
        // image on mFocusX and mFocusY.
        mImageWidth = originalBitmap.getWidth();
        mImageHeight = originalBitmap.getHeight();

        scaledBitmap = sourceBitmap;
        // Full-size frames are drawables named sub-category, underscore, position, for example
        // "square_3". The thumbnails in createShapesLayout use the same name without the
        // underscore, for example "square3".
        resId = getResources().getIdentifier(subCategoryName +"_"+ selectedPosition, "drawable", getPackageName());

        topImage.setImageResource(resId);
        frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // "square" makes the root a screen-wide square. "portrait" fits the frame inside the
        // screen width and the screen height minus 65dp, then gives the root exactly the frame's
        // size. Any other sub-category leaves the layout's own size. Example for portrait on a
        // 1080 x 2340 screen at density 2.75: the height limit is (int)(2340 - 178.75) = 2161, and
        // a 1000 x 1500 frame scales by min(1.08, 1.44) = 1.08 to 1080 x 1620.
        switch (subCategoryName){

            case "square":
                rootLayout.getLayoutParams().width = screenWidth;
                rootLayout.getLayoutParams().height = screenWidth;
                SlideApplication.bit_width = screenWidth;
                SlideApplication.bit_height = screenWidth;
                break;

            case "portrait":
                int height = (int) (screenHeight - 65 * displayMetrics.density);
                frameBitmap = resizeImageToNewSize(frameBitmap, screenWidth, height);
                rootLayout.getLayoutParams().width = frameBitmap.getWidth();
                rootLayout.getLayoutParams().height = frameBitmap.getHeight();
                SlideApplication.bit_width = frameBitmap.getWidth();
                SlideApplication.bit_height = frameBitmap.getHeight();
                break;

        }

        // The frames panel is the one open at start, so its tab is highlighted to match.
        selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
        framesText.setTextColor(getResources().getColor(R.color.selected_color));

        System.out.print("rel width " + rootLayout.getWidth() + " rel height " + rootLayout.getHeight());

        // The photo's centre starts at the image's own centre. With mScaleFactor at 1 the
        // translation works out to zero. For example, an 800 x 600 photo gives focus (400, 300),
        // scaled size 800 x 600, and newX = newY = 0, so the photo starts at the view's top-left.
        mFocusX = mImageWidth / 2.f;
        mFocusY = mImageHeight / 2.f;

        bottomImage.setOnTouchListener(mTouchListener);

        float focusX = mFocusX;
        float focusY = mFocusY;
        float scaleFactor = mScaleFactor;
        float scaleRealX = mImageWidth * scaleFactor;
        float scaleRealY = mImageHeight * scaleFactor;
        float newX = focusX - scaleRealX / 2;
        float newY = focusY - scaleRealY / 2;
        mMatrix.postScale(scaleFactor, scaleFactor);
        System.out.println(" newX " + newX + " newY " + newY);


        // If the computed left edge falls outside the screen's width, the photo is instead offset
        // by the screen centre, and the focus fields are moved there so later touches start from
        // the same point.
        if (newX < 0 || newX > screenWidth) {
            focusX = screenWidth / 2.f;
            focusY = screenHeight / 2.f;
            newX = focusX;
            newY = focusY;
            mFocusX = focusX;
            mFocusY = focusY;
        }
        mMatrix.postTranslate(newX, newY);
        bottomImage.setImageMatrix(mMatrix);

        // All four detectors are fed by mTouchListener. Each one only updates a gesture field, and
        // the listener rebuilds the matrix from those fields afterwards.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());

        // Touches that no view consumes reach onTouchEvent, which passes them to this detector.
        // ZoomListener then replaces the photo's matrix with a plain scale.
        zoomMatrix = new Matrix();
        scaleZoomDetector = new ScaleGestureDetector(this, new ZoomListener());

        maxDecodeSize = screenWidth;

        effectsScroll.setVisibility(View.INVISIBLE);
        framesScroll.setVisibility(View.VISIBLE);

        // Measured sizes are 0 during onCreate, so the fitting waits for the first layout pass.
        // Both bitmaps are fitted, keeping their aspect ratio, into the measured root, and both
        // image views are stretched to the root.
        notifyWhenMeasured(rootLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = rootLayout.getMeasuredWidth();
                viewHeight = rootLayout.getMeasuredHeight();

                scaledBitmap = resizeImageToNewSize(scaledBitmap, viewWidth, viewHeight);
                frameBitmap = resizeImageToNewSize(frameBitmap, viewWidth, viewHeight);

                bottomImage.getLayoutParams().width = viewWidth;
                bottomImage.getLayoutParams().height = viewHeight;
                topImage.getLayoutParams().width = viewWidth;
                topImage.getLayoutParams().height = viewHeight;
                bottomImage.setImageBitmap(scaledBitmap);
                topImage.setImageBitmap(frameBitmap);

                // From here baseBitmap, originalBitmap and scaledBitmap are the same object. Flip
                // and filters then work on the layout-sized photo instead of the decoded original.
                baseBitmap = originalBitmap = scaledBitmap;

                System.out.print("rel_width: " + viewWidth + " rel_height: " + viewHeight);
            }
        });

        // A HorizontalScrollView accepts one direct child. Clearing it lets createShapesLayout add
        // imagesLayout back as that single child.
        framesScroll.removeAllViews();
        createShapesLayout(10);

        stickerScrollView.removeAllViews();
        // 37 stickers are laid out three per row. That makes 13 rows, the last holding only
        // sticker 36.
        createStickerLayout(37);

        // Resets every tab to white, closes the other panels and ends sticker editing, then
        // toggles the frames panel. The tab is highlighted again only when the panel opens; when
        // it closes, the tab stays white from changeColors.
        selectSuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColors();
                effectsScroll.setVisibility(View.INVISIBLE);
                gridLayout.setVisibility(View.INVISIBLE);
                if(mCurrentView != null)
                    mCurrentView.setInEdit(false);
                if (framesScroll.getVisibility() == View.INVISIBLE) {
                    framesScroll.setVisibility(View.VISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    framesText.setTextColor(getResources().getColor(R.color.selected_color));
                } else framesScroll.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern as the frames tab, but toggles the effects panel with the filter buttons.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColors();
                framesScroll.setVisibility(View.INVISIBLE);
                gridLayout.setVisibility(View.INVISIBLE);
                if(mCurrentView != null)
                    mCurrentView.setInEdit(false);
                if (effectsScroll.getVisibility() == View.INVISIBLE) {
                    effectsScroll.setVisibility(View.VISIBLE);
                    photoButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    effectsText.setTextColor(getResources().getColor(R.color.selected_color));
                } else effectsScroll.setVisibility(View.INVISIBLE);
            }
        });


        // Flip highlights its tab for 300 ms and then turns it white again. It leaves the open
        // panels as they are.
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                flipText.setTextColor(getResources().getColor(R.color.selected_color));
                if(mCurrentView != null)
                    mCurrentView.setInEdit(false);
                gridLayout.setVisibility(View.INVISIBLE);
                stickerText.setTextColor(Color.WHITE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        flipText.setTextColor(Color.WHITE);
                    }
                }, 300);
                // There is nothing to mirror before the photo has been set on bottomImage.
                if(bottomImage.getDrawable()==null){
                    return;
                }
                // originalBitmap tracks the mirrored or unmirrored base, so a filter picked
                // afterwards applies to the image as displayed. filterBaseImage() reapplies the
                // current filter to the unflipped base before the result is mirrored.
                if (isNotFlipped) {
                    isNotFlipped = false;
                    filterBaseImage();
                    // State 2 mirrors left to right. Both the stored base and the newly filtered
                    // bitmap are mirrored, so the display and the source for later filters agree.
                    originalBitmap = flip(baseBitmap, 2);
                    bottomImage.setImageBitmap(flip(filteredBitmap, 2));
                    flipButton.setImageResource(R.drawable.flip_2);

                } else {
                    isNotFlipped = true;
                    filterBaseImage();
                    // Unflipping points originalBitmap back at the unmirrored base and shows the
                    // filter result without mirroring.
                    originalBitmap = baseBitmap;
                    bottomImage.setImageBitmap(filteredBitmap);
                    flipButton.setImageResource(R.drawable.flip_1);
                }
            }
        });


        // Toggles the sticker grid. Unlike the other tabs, it leaves the current sticker in edit
        // mode.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColors();
                framesScroll.setVisibility(View.INVISIBLE);
                effectsScroll.setVisibility(View.INVISIBLE);
                if (gridLayout.getVisibility() == View.INVISIBLE) {
                    gridLayout.setVisibility(View.VISIBLE);
                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    gridLayout.setVisibility(View.INVISIBLE);
                    stickerText.setTextColor(Color.WHITE);
                }
            }
        });


        // No closes the exit prompt shown by onBackPressed and keeps the editor open.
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
                // Yes finishes the activity, which leads to onDestroy and its cache cleanup.
                finish();
            }
        });
    }

    /**
     * Builds a sticker view from the tapped grid button and stacks it over the photo and frame.
     * The view is added to rootLayout after them and fills the root, so it is drawn on top.
     */
    private void addStickerView(View view) {
        final StickerView1 stickerView = new StickerView1(getApplicationContext());

        // The tag is the int index set in createStickerLayout. For example, tag 5 loads the
        // drawable "sticker_5", while the grid thumbnail for the same index was "sticker5".
        stickerId = (int) view.getTag();

        String resource = "sticker_" + stickerId;

        int resId = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());

        Bitmap stickerBitmap = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();

        stickerView.setBitmap(stickerBitmap);

        stickerView.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the stacking list and the layout, and closes the
                // sticker grid.
                mViews.remove(stickerView);
                rootLayout.removeView(stickerView);
                gridLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                // mCurrentView is non-null here, because setCurrentEdit sets it whenever any
                // sticker is added. Editing moves from the previous sticker to the touched one.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
                // A sticker that is already last is left in place. Otherwise it moves to the end
                // of mViews; the order of rootLayout's children is not changed here.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView1 stickerTemp = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(stickerView, layoutParams);
        rootLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        mViews.add(stickerView);
        // The new sticker becomes the one in edit mode, and any previous one leaves edit mode.
        setCurrentEdit(stickerView);
    }

    // Reads the media store orientation of the image, or -1 when it cannot be determined
    private int getOrientation(DpActivity activity, Uri photoUri) {
        Cursor cursor = activity.getContentResolver().query(photoUri,
                new String[]{"orientation"}, null, null, null);

        if (cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    // Decodes the image downsampled to maxDecodeSize, rotated upright and re-encoded in its own format
    private Bitmap scaleImage(DpActivity activity, Uri photoUri) throws IOException {
        InputStream inputStream = activity.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        inputStream.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(activity, photoUri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = boundsOptions.outHeight;
            rotatedHeight = boundsOptions.outWidth;
            System.out.print("mImageWidth rotatedWidth " + rotatedWidth + " mImageHeight rotatedHeight " + rotatedHeight);
        } else {
            rotatedWidth = boundsOptions.outWidth;
            rotatedHeight = boundsOptions.outHeight;
            System.out.print("mImageWidth rotatedWidth else " + rotatedWidth + " mImageHeight rotatedHeight else " + rotatedHeight);
        }

        Bitmap srcBitmap;
        inputStream = activity.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > maxDecodeSize || rotatedHeight > maxDecodeSize) {
            float widthRatio = ((float) rotatedWidth) / maxDecodeSize;
            float heightRatio = ((float) rotatedHeight) / maxDecodeSize;
            System.out.print("mImageWidth widthRatio " + widthRatio + " mImageHeight heightRatio " + heightRatio);
            float maxRatio = Math.max(widthRatio, heightRatio);
            System.out.println("mImageWidth " + Math.max(widthRatio, heightRatio));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(inputStream);
        }
        System.out.print("mImageWidth 0 " + srcBitmap.getWidth() + " mImageHeight 0 " + srcBitmap.getHeight());
        inputStream.close();

        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }

        String type = activity.getContentResolver().getType(photoUri);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (type.equals("image/png")) {
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        } else if (type.equals("image/jpg") || type.equals("image/jpeg")) {
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        }
        byte[] bitmapBytes = byteStream.toByteArray();
        byteStream.close();
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    /**
     * Adds count square frame thumbnails, 60dp on each side, into the horizontal strip. Each
     * button's id and tag is its 0-based index, which frameClickListener turns back into a 1-based
     * position.
     */
    public void createShapesLayout(int count) {

        LinearLayout.LayoutParams buttonLayoutParams;
        int buttonSize = (int) (60 * getResources().getDisplayMetrics().density);
        int layoutLength = count, i;
        frameButtons = new ImageButton[layoutLength];
        for (i = 0; i < layoutLength; i++) {

            buttonLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            System.out.println("$$$$$$$$ i value " + i);
            frameButtons[i] = new ImageButton(getApplicationContext());
            frameButtons[i].setLayoutParams(buttonLayoutParams);
            frameButtons[i].setScaleType(ImageView.ScaleType.FIT_XY);
            frameButtons[i].setBackgroundColor(Color.TRANSPARENT);
            frameButtons[i].setPadding(5, 5, 5, 5);
            frameButtons[i].setTag(i);
            frameButtons[i].setId(i);
            // Thumbnails are named sub-category plus the 1-based number, for example "portrait1"
            // to "portrait10" for count 10. This writes the resId field, so after the loop it
            // holds the last thumbnail's id and no longer the frame loaded in onCreate.
            resId = getResources().getIdentifier(subCategoryName + (i + 1), "drawable", getPackageName());


            frameButtons[i].setImageResource(resId);
            frameButtons[i].setOnClickListener(frameClickListener);
            imagesLayout.addView(frameButtons[i]);
            // Highlights the thumbnail that matches the frame the activity was opened with.
            // Position 3, for example, marks button index 2.
            if (i == (selectedPosition - 1)) {
                selectedFrameButton = frameButtons[i];
                selectedFrameButton.setBackgroundResource(R.drawable.transparent_red_bg);
            }

        }
        framesScroll.addView(imagesLayout);
    }

    /**
     * Builds a vertical list of rows with three sticker buttons each. Every button is a third of
     * the screen wide and a quarter of the screen wide in height, so a 1080 px screen gives 360 x
     * 270 cells.
     */
    public void createStickerLayout(int count) {

        String stickerCategory = "sticker";
        LinearLayout.LayoutParams buttonLayoutParams;
        LinearLayout stickerLayout = new LinearLayout(getApplicationContext());
        stickerLayout.setOrientation(LinearLayout.VERTICAL);
        stickerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        stickerLayout.setLayoutParams(rowLayoutParams);

        int layoutLength = count, i;
        stickerButtons = new ImageButton[layoutLength];
        for (i = 0; i < layoutLength; i++) {

            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The same layout params object is shared by the three buttons in a row.
            buttonLayoutParams = new LinearLayout.LayoutParams(screenWidth/3, screenWidth/4);
            System.out.println("$$$$$$$$ i value " + i);

            if (i <= layoutLength) {
                stickerButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());
                stickerButtons[i].setLayoutParams(buttonLayoutParams);
                stickerButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                stickerButtons[i].setBackgroundColor(Color.TRANSPARENT);
                stickerButtons[i].setTag(i);
                stickerButtons[i].setId(i);
                // Thumbnails are named "sticker" plus the 0-based index, for example "sticker0" to
                // "sticker36" for count 37.
                resId = context.getResources().getIdentifier(stickerCategory + i, "drawable", context.getPackageName());

                stickerButtons[i].setImageResource(resId);
                stickerButtons[i].setOnClickListener(stickerClickListener);
                rowLayout.addView(stickerButtons[i]);
            }
            // The loop counter is also advanced inside the body, so one pass fills indices i, i +
            // 1 and i + 2. Together with the loop's own increment, the next row starts three
            // further on.
            i++;
            System.out.println("$$$$$$$$ i value " + i);
            // This check and the one for the third slot stop the last row once count is reached.
            // With 37 stickers, the row starting at 36 gets one button.
            if (i < layoutLength) {
                stickerButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());
                stickerButtons[i].setLayoutParams(buttonLayoutParams);
                stickerButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                stickerButtons[i].setBackgroundColor(Color.TRANSPARENT);
                stickerButtons[i].setTag(i);
                stickerButtons[i].setId(i);
                resId = context.getResources().getIdentifier(stickerCategory + i, "drawable", context.getPackageName());

                stickerButtons[i].setImageResource(resId);
                stickerButtons[i].setOnClickListener(stickerClickListener);
                rowLayout.addView(stickerButtons[i]);
            }
            i++;
            System.out.println("$$$$$$$$ i value " + i);
            if (i < layoutLength) {
                stickerButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());
                stickerButtons[i].setLayoutParams(buttonLayoutParams);
                stickerButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                stickerButtons[i].setBackgroundColor(Color.TRANSPARENT);
                stickerButtons[i].setTag(i);
                stickerButtons[i].setId(i);
                resId = context.getResources().getIdentifier(stickerCategory + i, "drawable", context.getPackageName());

                stickerButtons[i].setImageResource(resId);
                stickerButtons[i].setOnClickListener(stickerClickListener);
                rowLayout.addView(stickerButtons[i]);
            }

            stickerLayout.addView(rowLayout);
        }
        // The grid is the scroll view's single child after onCreate cleared it. Scrolling to the
        // top shows the first row when the grid opens.
        stickerScrollView.addView(stickerLayout);
        stickerScrollView.fullScroll(ScrollView.FOCUS_UP);
        stickerScrollView.smoothScrollTo(0,0);
    }

    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        public void onClick(final View v) {

            // New stickers are refused while more than 8 exist, so at most 9 can be on the
            // picture. With 9 present, the toast is shown and nothing is added. The grid closes in
            // both cases.
            if (mViews.size() > 8) {
                Toast.makeText(context, "Please remove some stickers to add more", Toast.LENGTH_SHORT).show();
            } else
                addStickerView(v);

            gridLayout.setVisibility(View.INVISIBLE);
            stickerText.setTextColor(Color.WHITE);
        }
    };

    View.OnClickListener frameClickListener = new View.OnClickListener() {
        public void onClick(final View v) {

            int buttonId;
            ImageButton tappedImageButton = (ImageButton) v;
            buttonId = tappedImageButton.getId();

            // Button ids are 0-based indexes from createShapesLayout, so id 4 selects frame
            // position 5 and loads "<sub-category>_5".
            selectedPosition = buttonId + 1;

            if(selectedFrameButton!=null) {
                // Background resource 0 removes the red highlight from the previous thumbnail
                // before the tapped one gets it.
                selectedFrameButton.setBackgroundResource(0);
            }
            selectedFrameButton = tappedImageButton;

            tappedImageButton.setBackgroundResource(R.drawable.transparent_red_bg);

            resId = getResources().getIdentifier(subCategoryName + "_" + selectedPosition, "drawable", getPackageName());
            frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
            // Fitted to the measured root size, matching the frame fitted in the layout callback.
            frameBitmap = resizeImageToNewSize(frameBitmap, viewWidth, viewHeight);
            topImage.setImageBitmap(frameBitmap);

        }
    };

    /**
     * Keeps at most one sticker in edit mode: the old one is switched off before the new one is
     * switched on.
     */
    private void setCurrentEdit(StickerView1 stickerView) {
        if(mCurrentView!=null)
            mCurrentView.setInEdit(false);
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Scales a bitmap to fit inside the requested box while keeping its aspect ratio, using the
     * smaller of the two scale factors. Example: 1000 x 1500 into 1080 x 2161 gives factors 1.08
     * and 1.44, so the result is 1080 x 1620. When the size already matches, the requested size is
     * used unchanged. Fractional sizes are truncated by the int casts.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmapImage, int desireWidthSize, int desireHeightSize){

        Bitmap resultantBitmap;

        int originalWidth = bitmapImage.getWidth();
        int originalHeight = bitmapImage.getHeight();
        float scaledWidth = desireWidthSize, scaledHeight = desireHeightSize;
        if(originalHeight!=desireHeightSize || originalWidth!=desireWidthSize){

            float widthScale = scaledWidth/ originalWidth;
            float heightScale = scaledHeight/ originalHeight;
            float scale;
            if(widthScale< heightScale) {
                scale = widthScale;
            }else{ scale = heightScale;
            }
            scaledHeight = originalHeight * scale;
            scaledWidth = originalWidth * scale;
        }
        resultantBitmap = Bitmap.createScaledBitmap(bitmapImage, (int) scaledWidth, (int) scaledHeight, true);
        return resultantBitmap;
    }

    /**
     * Deletes the app's cache directory and everything in it. Any exception is ignored, so a
     * failed cleanup does not disturb onDestroy.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty. The first
     * child that fails to delete stops the walk and returns false. A null path, or one that is
     * neither a file nor a directory, also returns false.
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
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {

        // The decoded and fitted photos are recycled together and the fields are cleared.
        if (sourceBitmap != null && scaledBitmap != null) {
            sourceBitmap.recycle();
            scaledBitmap.recycle();
            sourceBitmap = null;
            scaledBitmap = null;
        }

        if(baseBitmap!=null)
            baseBitmap.recycle();

        if(filterSourceBitmap!=null)
            filterSourceBitmap.recycle();

        if(screenShotBitmap!=null)
            screenShotBitmap.recycle();

        if(originalBitmap!=null)
            originalBitmap.recycle();

        if(originalCanvasBitmap!=null)
            originalCanvasBitmap.recycle();

        if(filteredBitmap!=null)
            filteredBitmap.recycle();

        // After the bitmaps are recycled, the cache directory is cleared and garbage collection
        // and finalization are requested before the base class runs.
        Runtime.getRuntime().gc();
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Handles each touch on the photo. It ends sticker editing, closes the sticker grid, feeds all
     * four detectors, and then rebuilds the matrix from scratch using their fields.
     */
    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @SuppressLint("LongLogTag")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if(mCurrentView!=null)
            mCurrentView.setInEdit(false);
            gridLayout.setVisibility(View.INVISIBLE);
            stickerText.setTextColor(Color.WHITE);

            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
            mShoveDetector.onTouchEvent(event);

            float scaleRealX = mImageWidth * mScaleFactor;
            float scaleRealY = mImageHeight * mScaleFactor;
            // Order matters: scale first, then rotate around the scaled image's centre, then
            // translate so that centre lands on the focus. Example: an 800 x 600 photo at scale
            // 0.5 becomes 400 x 300, rotates about (200, 150), and moves by (540 - 200, 540 - 150)
            // = (340, 390) for focus (540, 540).
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postRotate(mRotationDegrees, scaleRealX / 2, scaleRealY / 2);
            mMatrix.postTranslate(mFocusX - scaleRealX / 2, mFocusY - scaleRealY / 2);

            ImageView imageView = (ImageView) view;
            imageView.setImageMatrix(mMatrix);
            imageView.setAlpha(mAlpha);
            // Returning true keeps the photo as the target of the rest of the gesture, so later
            // move and pinch events keep arriving here.
            return true;
        }
    };

    /**
     * Returns a mirrored copy of the same size. State 1 flips top to bottom, state 2 flips left to
     * right, and any other value returns null without creating a bitmap.
     */
    public static Bitmap flip(Bitmap bitmap, int currentFlipState)
    {
        Matrix matrix = new Matrix();

        if (currentFlipState ==1)
        {
            matrix.preScale(1.0f, -1.0f);
        }
        else if (currentFlipState == 2)
        {
            matrix.preScale(-1.0f, 1.0f);
        }
        else
        {
            return null;
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws baseBitmap, the unmirrored and unfiltered photo, through the view's drawable into a
     * new mutable ARGB_8888 bitmap, then runs the current filter on that copy. The bitmap set on
     * bottomImage here is replaced by the flip handler right after the call.
     */
    public void filterBaseImage() {
        bottomImage.setImageBitmap(baseBitmap);

        Drawable drawable = bottomImage.getDrawable();
        filterSourceBitmap = Bitmap.createBitmap((drawable.getIntrinsicWidth()),
                (drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(filterSourceBitmap);
        drawable.draw(canvas);

        applyCurrentFilter();
    }

    /**
     * Turns every tab icon and label white so a handler can then highlight just its own tab. The
     * sticker tab has only its label reset.
     */
    public void changeColors(){
        shareButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        flipButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        photoButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        selectSuitButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        saveText.setTextColor(Color.WHITE);
        effectsText.setTextColor(Color.WHITE);
        flipText.setTextColor(Color.WHITE);
        framesText.setTextColor(Color.WHITE);
        stickerText.setTextColor(Color.WHITE);
    }

    /**
     * Captures the root layout, meaning photo, frame and stickers, as one bitmap. The
     * drawing-cache copy is used for its size, and the returned bitmap is a fresh canvas that the
     * view draws itself into.
     */
    public Bitmap getScreenShot() {
        View view = findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        Bitmap b1 = view.getDrawingCache();
        Bitmap b = Bitmap.createBitmap(b1);
        view.setDrawingCacheEnabled(false);
        Bitmap croppedBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        view.draw(canvas);
        return croppedBitmap;
    }

    /**
     * On Android Q and later the image goes through MediaStore into Pictures/ValentinesDayFrames.
     * Older versions write the file directly and register it afterwards. The name carries a random
     * number from 0 to 999, so a matching older file is deleted and overwritten. Any exception
     * while inserting or writing makes this return null.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        Uri path = null;
        Random random = new Random();
        int randomNumber = random.nextInt(1000);
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ValentinesDayFrames_" + randomNumber + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ValentinesDayFrames");
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    // requireNonNull turns a failed insert into an exception, which the outer
                    // catch absorbs, so the method returns null.
                    FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    Objects.requireNonNull(fos);
                    fos.close();
                    path = imageUri;
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
            else{

                // A null or recycled bitmap skips saving, and path stays null.
                if ((bitmap != null) && !bitmap.isRecycled()) {
                    File folder = new File(Environment.getExternalStorageDirectory() + "/ValentinesDayFrames");
                    boolean success = false;
                    if(!folder.exists()){
                        folder.mkdirs();
                    }

                    // For example, a random number of 42 gives ValentinesDayFrames_42.png in the
                    // app folder on external storage.
                    File newFile = new File(folder, String.format("%s_%d.png","ValentinesDayFrames", randomNumber));
                    if (newFile.exists()) {
                        success=newFile.delete();
                        if(success) {
                            try {
                                newFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        FileOutputStream newFileOut = new FileOutputStream(newFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, newFileOut);
                        newFileOut.close();
                    } catch (Exception fileNotFoundException) {
                        return null;
                    }
                    // Registers the written file in the media store by its absolute path so
                    // galleries can list it. The value returned is a file uri, not the inserted
                    // content uri.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "ValentinesDayFrames");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.DATA, newFile.getAbsolutePath());
                    path = Uri.fromFile(newFile.getAbsoluteFile());

                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                }

            }
        }
        catch (Exception e){

        }
        return path;
    }

    /**
     * Highlights the save tab, hides all panels and ends sticker editing, so the handles and
     * panels are not part of the capture. The capture and save run 1 s later on the UI thread
     * while a progress dialog is shown.
     */
    public void saveImage(View view) {

        progressDialog = ProgressDialog.show(this, "Please Wait","Image is saving");
        changeColors();
        effectsScroll.setVisibility(View.INVISIBLE);
        framesScroll.setVisibility(View.INVISIBLE);
        gridLayout.setVisibility(View.INVISIBLE);
        shareButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
        saveText.setTextColor(getResources().getColor(R.color.selected_color));
        if (mCurrentView != null)
            mCurrentView.setInEdit(false);

        handler.postDelayed(new Runnable() {
            public void run() {
                screenShotBitmap = getScreenShot();
                savedImageUri = saveBitmap(screenShotBitmap);
                // A failed save is reported and opens nothing. The share screen opens only when
                // this app is in the foreground. Otherwise the picture just written is deleted
                // (through the media store for a content uri) and its path is rescanned.
                if (savedImageUri == null) {
                    Toast.makeText(context, "Image not saved", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(DpActivity.this)) {
                    Intent intent = new Intent(DpActivity.this, ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedImageUri.toString());
                    intent.putExtra("category", category);
                    startActivity(intent);
                } else {
                    // For a file uri, the file at its path is deleted. For a content uri, the
                    // path, for example /external/images/media/12, is not a real file, so the row
                    // is deleted through the content resolver. In both cases the path is then
                    // rescanned.
                    final File imageFile = new File(savedImageUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... unused) {
                            String lastLevelDirectory = savedImageUri.getPath();
                            if (imageFile.exists()) {
                                imageFile.delete();
                            } else if (ContentResolver.SCHEME_CONTENT.equals(savedImageUri.getScheme())) {
                                getContentResolver().delete(savedImageUri, null, null);
                            }
                            MediaScannerConnection.scanFile(DpActivity.this, new String[]{lastLevelDirectory}, null, null);
                            return null;
                        }
                    }.execute();
                }
                // Runs on every outcome, so the dialog closes and the save tab returns to white.
                progressDialog.dismiss();
                shareButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                saveText.setTextColor(Color.WHITE);
            }

        }, 1000);

    }

    /**
     * With no filter, filteredBitmap is the very same object as filterSourceBitmap. Otherwise it
     * is whatever processFilter returns for that copy.
     */
    public void applyCurrentFilter() {
        if (currentFilter != null) {
            filteredBitmap = (currentFilter.processFilter(filterSourceBitmap));
        } else {
            filteredBitmap = (filterSourceBitmap);
        }
    }

    /**
     * Makes a fresh mutable copy of originalBitmap, the photo as displayed with its mirroring but
     * without any filter. This is why one filter never stacks on another: each pick starts again
     * from the unfiltered copy.
     */
    public void copyUnfilteredImage() {
        bottomImage.setImageBitmap(originalBitmap);

        Drawable drawable = bottomImage.getDrawable();
        originalCanvasBitmap = Bitmap.createBitmap((drawable.getIntrinsicWidth()),
                (drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalCanvasBitmap);
        drawable.draw(canvas);
    }

    /**
     * Called with a filter button. Each case copies the unfiltered photo, stores the chosen Filter
     * in currentFilter so flip can reapply it, shows the result, and clears the highlight of the
     * previously selected button. An id that matches no case returns before the highlight changes.
     */
    public void applyFilter(View view) {
        int ID;
        Bitmap bitmap;
        switch (view.getId()) {

            // Filter1 removes any filter and shows the plain copy.
            case R.id.Filter1:
                copyUnfilteredImage();
                currentFilter = null;
                bottomImage.setImageBitmap(originalCanvasBitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter1;
                break;

            case R.id.Filter20:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // Boosts saturation by a factor of 4.3.
                currentFilter.addSubFilter(new SaturationSubfilter(4.3f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter20;
                break;

            case R.id.Filter19:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // A single tone curve on the combined RGB channel through (0,0), (100,200) and
                // (255,255), which lifts the mid tones. The per-channel curves are left null.
                Point[] pointAvoiding = new Point[3];
                pointAvoiding[0] = new Point(0, 0);
                pointAvoiding[1] = new Point(100, 200);
                pointAvoiding[2] = new Point(255, 255);
                currentFilter.addSubFilter(new ToneCurveSubfilter(pointAvoiding, null, null, null));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter19;
                break;

            case R.id.Filter18:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // Each ColorOverlaySubfilter case uses depth 100 with its own red, green and blue
                // levels. Filter11 and Filter13 use the same levels.
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .6f, .0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter18;
                break;

            case R.id.Filter16:
                copyUnfilteredImage();
                currentFilter = new Filter();
                Point[] pointAvoiding2 = new Point[3];
                pointAvoiding2[0] = new Point(0, 0);
                pointAvoiding2[1] = new Point(100, 159);
                pointAvoiding2[2] = new Point(255, 255);
                // The same curve shape as Filter19 with a gentler mid point of (100,159).
                currentFilter.addSubFilter(new ToneCurveSubfilter(pointAvoiding2, null, null, null));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter16;
                break;

            case R.id.Filter17:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter17;
                break;

            case R.id.Filter15:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // Darkens the edges with a vignette of alpha 200.
                currentFilter.addSubFilter(new VignetteSubfilter(getApplicationContext(), 200));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter15;
                break;

            case R.id.Filter14:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .0f, .8f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter14;
                break;

            case R.id.Filter13:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, 1.0f, 0.5f, 0.0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter13;
                break;

            case R.id.Filter12:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .0f, 1.0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter12;
                break;

            case R.id.Filter11:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, 1.0f, 0.5f, 0.0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter11;
                break;

            case R.id.Filter10:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, 0.5f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter10;
                break;

            case R.id.Filter9:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, 0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter9;
                break;

            case R.id.Filter8:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1.0f, .8f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter8;
                break;

            case R.id.Filter7:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter7;
                break;

            case R.id.Filter6:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1.0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter6;
                break;

            case R.id.Filter5:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // Brightness raised by 30.
                currentFilter.addSubFilter(new BrightnessSubfilter(30));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter5;
                break;

            case R.id.Filter4:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // Contrast multiplied by 1.2.
                currentFilter.addSubFilter(new ContrastSubfilter(1.2f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter4;
                break;

            case R.id.Filter3:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter3;
                break;

            case R.id.Filter2:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, 1.0f));
                bitmap = (currentFilter.processFilter(originalCanvasBitmap));
                bottomImage.setImageBitmap(bitmap);
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                ID = R.id.Filter2;
                break;

            default:
                return;
        }

        // The case's button becomes selected and gets the highlight background.
        selectedFilterButton = findViewById(ID);
        selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the editor directly. It opens the yes/no prompt, whose buttons
        // either close the prompt or finish the activity.
        exitLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Returns true only when the top task's top activity belongs to another package. An empty task
     * list or any exception returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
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
     * Uses the interstitial cached in MyApplicationClass. A loaded ad is shown only while this app
     * is in front, and isAdShown records that it was loaded. Otherwise a new load is started so
     * the ad can be shown on a later visit.
     */
    public void showFullscreenAd() {
        System.out.println("isadshowvalue"+isAdShown);
        InterstitialAd interstitialAd_admob = MyApplicationClass.interstitialAd_admob;

        if (interstitialAd_admob == null) {
            loadAdmobFullScreenAd();
        }

        if (interstitialAd_admob != null && interstitialAd_admob.isLoaded()) {
            isAdShown = true;
            if (!isApplicationSentToBackground(DpActivity.this))
                interstitialAd_admob.show();
        } else {
            isAdShown = false;
            System.out.println("######################################");
            loadAdmobFullScreenAd();
        }
    }

    public void loadAdmobFullScreenAd() {

        // Creates a new interstitial and stores it in the shared static right away, before it has
        // loaded. It is stored again once onAdLoaded fires.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .build();
        interstitialAd.loadAd(adRequest1);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the ad is closed, the same instance loads a new ad, so the cached ad can
                // be shown again later.
                super.onAdClosed();

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                        .build();
                interstitialAd.loadAd(adRequest);
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }



            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("Ad loaded admob !!!!!!!!!!!!!!");
                MyApplicationClass.interstitialAd_admob = interstitialAd;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        MyApplicationClass.interstitialAd_admob = interstitialAd;
    }

    /**
     * Calls the listener on the view's next global layout pass, then unregisters itself.
     */
    public void notifyWhenMeasured(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs first and the wrapper then removes itself, so the work happens
                // only once, on the first layout pass. Devices before API 16 only offer the older
                // removal method.
                listener.onGlobalLayout();
                ViewTreeObserver obs = view.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    obs.removeGlobalOnLayoutListener(this);
                else
                    obs.removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onResume() {

        // Runs after onCreate and again on every resume. It sets the shared output size to a
        // screen-width square and the mode name to "dp".
        SlideApplication.bit_height = SlideApplication.bit_width = screenWidth;
        SlideApplication.name = "dp";
        super.onResume();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies in this event's pinch ratio and keeps the result between 0.1 and 10. For
            // example, 0.08 is raised to 0.1 and 12 is lowered to 10.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Accumulates the rotation by subtracting each step's delta. mTouchListener applies
            // the total around the scaled image's centre.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Moves the photo's centre by the finger movement, then applies at most one bound per
            // event through the else-if chain. With viewWidth 1080, the first two branches hold X
            // and Y at -(1130)/2 = -565 (integer division), X is capped at 1180, and Y is capped
            // at viewHeight.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            System.out.println("################# mFocusX " + mFocusX);
            System.out.println("################# mFocusY " + mFocusY);
            System.out.println("################# viewWidth " + viewWidth / 2);
            System.out.println("################# viewheight " + viewHeight + "50");

            if (mFocusX <= -((viewWidth + 50)) / 2) {
                mFocusX = -((viewWidth + 50)) / 2;
            } else if (mFocusY <= -((viewWidth + 50)) / 2) {
                mFocusY = -((viewWidth + 50)) / 2;
            }
            else if(mFocusX>viewWidth+100){
                mFocusX = viewWidth + 100;
            }
            else if(mFocusY > viewHeight){
                mFocusY = viewHeight;
            }
            return true;
        }
    }

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255)
                mAlpha = 255;
            else if (mAlpha < 0)
                mAlpha = 0;
            mAlpha = 255;
            return true;
        }
    }

    /**
     * Handles pinches that reach the activity itself rather than the photo. It sets bottomImage's
     * matrix to a plain scale, with the factor for each event held between 0.1 and 0.5, and that
     * matrix stays until mTouchListener rebuilds it on the next touch on the photo.
     */
    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, .5f));
            zoomMatrix.setScale(mScaleFactor, mScaleFactor);
            bottomImage.setImageMatrix(zoomMatrix);

            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sends unconsumed touches to the zoom detector and reports them as handled.
        scaleZoomDetector.onTouchEvent(event);
        return true;
    }
}
