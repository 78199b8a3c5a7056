/*
 * Runs a landscape editor that puts a picture in bottomImage under a frame image in topImage, with
 * stickers layered on top inside rootLayout. The picture is read from temp_img.png and fitted to
 * the screen into baseBitmap. currentBitmap is the orientation that effects start from. Touch
 * gestures update shared scale, rotation and focus fields, and onTouch rebuilds the picture's
 * matrix from them. Effect buttons store a Filter in currentFilter so the flip button can redraw
 * baseBitmap with it; frame, effect and sticker strips are toggled by bottom-bar buttons that
 * first call changeColors. Saving captures rootLayout as a PNG, stores it in the media store and
 * opens ShareImage with its uri.
 */
package com.dalladex.ValentinesDayFrames;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.ViewGroup;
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

import androidx.appcompat.app.AppCompatActivity;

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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also listens to touches on bottomImage (registered in onCreate); its onTouch feeds
 * the four gesture detectors that move, scale and rotate the picture.
 */
public class ImageEditor extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Request code checked in onActivityResult; that method also requires a result code of 3
     * before it loads a new picture.
     */
    public static int Request_Code =3;

    /**
     * The static view fields are assigned in onCreate and read by the listeners and changeColors,
     * so they refer to the views of the most recently created instance.
     */
    static ImageButton selectSuitButton;
    static ImageButton shareImageButton;
    static ImageButton flipButton;
    static ImageButton photoButton;
    static ImageButton stickerButton;
    static ImageButton selectedFilterButton;

    static HorizontalScrollView imagesScroll;
    static HorizontalScrollView effectsScroll;
    static HorizontalScrollView stickersScroll;

    static TextView doneText;

    static TextView effectsText;
    static TextView flipText;
    static TextView framesText;
    static TextView stickerText;

    /**
     * Set when a sticker's delete control is used; from then on onEdit hides the sticker panel
     * instead of reopening it. The only assignment in the code sets it to true.
     */
    static boolean stickerDeleted;
    /**
     * Largest side, in pixels, that scaleImage lets a decoded picture keep before it subsamples;
     * onCreate sets it to the screen width.
     */
    static int maxImageSize;

    /**
     * Drawable id of the frame shown in topImage; createShapesLayout and createStickerLayout also
     * overwrite it while they look up button images.
     */
    int landscapeResId;

    LinearLayout stickerLayout;
    RelativeLayout rootLayout;

    LinearLayout imagesLayout;
    RelativeLayout exitLayout;

    ImageButton[] shapeButtons;
    ImageButton[] stickerButtons;

    Button noButton;
    Button yesButton;

    /**
     * Frame thumbnail currently painted with the red background; shapeClickListener clears the old
     * one before highlighting the new one.
     */
    ImageButton selectedShapeButton;

    /**
     * One-based frame number: the frame button with id i sets it to i + 1, and the drawable named
     * "landscape_" plus this number is shown in topImage.
     */
    int selectedPosition;
    int screenWidth;
    int screenHeight;

    /**
     * Screen width minus the fitted width of the landscape_1 frame; onCreate chooses one of three
     * layouts from this value.
     */
    int spareWidth;

    ImageView topImage;
    ImageView bottomImage;

    Bitmap screenshotBitmap;

    /**
     * The landscape_1 frame fitted into the screen width less 80 dp; onCreate uses it only to
     * compute spareWidth.
     */
    Bitmap landscapeBitmap;

    /**
     * Output of applyCurrentFilter: baseBitmap redrawn with the current effect, always in the
     * unflipped orientation.
     */
    Bitmap filteredBitmap;

    /**
     * baseBitmap is the screen-fitted picture in its unflipped orientation.
     */
    Bitmap baseBitmap;
    /**
     * Picture that effects start from; while flipped is false it holds the mirrored copy of
     * baseBitmap, otherwise baseBitmap itself.
     */
    Bitmap currentBitmap;

    /**
     * true while the picture shows unflipped; each tap on the flip button toggles it.
     */
    Boolean flipped = true;

    /**
     * Decoded picture before fitting; onDestroy recycles it together with resizedBitmap.
     */
    Bitmap originalBitmap;
    Bitmap resizedBitmap = null;
    /**
     * Created in onResume on API 27 and above and cancelled in onPause.
     */
    Timer myTimer;


    ProgressDialog progressDialog;

    String category;

    /**
     * Uri of the last saved screenshot; the background task in saveImage reads it to delete the
     * picture again.
     */
    Uri savedImageUri;

    private GestureDetector gestureDetector1;
    private GestureDetector gestureDetector2;

    /**
     * Sticker currently in edit mode, or null before the first sticker is added; each new or
     * edited sticker takes its place and the previous one leaves edit mode.
     */
    private StickerView1 mCurrentView;

    final Context activityContext = ImageEditor.this;

    /**
     * Created while the activity is built on the main thread, so the delayed work posted by
     * saveImage runs on the UI thread.
     */
    Handler handler = new Handler();

    LinearLayout buttonLayout;

    static {
        // The sub-filters used by applyFilter process pixels through this native library, so it is
        // loaded once when the class initialises, before any Filter runs.
        System.loadLibrary("NativeImageProcessor");
    }

    View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // mViews holds every sticker on the picture, so a size above 9 means ten are already
            // placed and the tap only shows the message.
            if (mViews.size()>9) {
                Toast.makeText(activityContext, "Please remove some stickers to add more stickers", Toast.LENGTH_SHORT).show();
            }
            else
                addStickerView(view);

            // The sticker label goes white after either outcome, although the added sticker stays
            // in edit mode.
            stickerText.setTextColor(Color.WHITE);


        }
    };

    /**
     * Builds a StickerView1 from the tapped sticker button, wires its delete, edit and
     * bring-to-top callbacks to mViews and the panels, adds it over the picture in rootLayout and
     * makes it the sticker being edited.
     */
    private void addStickerView(final View view) {

        final StickerView1 sticker = new StickerView1(getApplicationContext());
        // The button's tag is the integer index given in createStickerLayout; it is joined into a
        // drawable name and resolved to a resource id at run time.
        int image_id= (int) view.getTag();
        String image_name="sticker_"+image_id;
        int resID= activityContext.getResources()
                .getIdentifier(image_name, "drawable", activityContext.getPackageName());
        sticker.setBitmap(((BitmapDrawable) getResources().getDrawable(resID)).getBitmap());
        sticker.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete removes the sticker from both the tracking list and the layout, which
                // frees one place under the ten-sticker cap.
                mViews.remove(sticker);
                rootLayout.removeView(sticker);
                stickerDeleted = true;
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                // Order matters here: changeColors calls setInEdit(false) on mCurrentView, which
                // by then is already the touched sticker, so setInEdit(true) has to come after it
                // or no sticker would stay in edit mode.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                changeColors();
                mCurrentView.setInEdit(true);
                // The sticker panel reopens on edit unless a sticker has been deleted; the frame
                // and effect panels close in both cases.
                if (stickerDeleted) {
                    stickersScroll.setVisibility(View.INVISIBLE);
                    stickerText.setTextColor(getResources().getColor(R.color.default_color));
                }
                else {
                    stickersScroll.setVisibility(View.VISIBLE);
                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));
                }
                effectsScroll.setVisibility(View.INVISIBLE);
                imagesScroll.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onTop(StickerView1 stickerView) {
                // Bring-to-top only reorders mViews, moving the sticker to the end of the list; a
                // sticker already last is left alone. Example: for [A, B, C], onTop(A) removes
                // index 0 and appends it, giving [B, C, A].
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView1 stickerTemp = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });


        // Each sticker fills rootLayout, so it covers the picture and frame and is part of what
        // getScreenShot captures from rootRelative.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.addView(sticker, layoutParams);
        rootLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        mViews.add(sticker);
        setCurrentEdit(sticker);

    }

    View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Frame buttons get ids 0 to count - 1 in createShapesLayout, so the id is the
            // zero-based position; the button with id 4, for example, selects frame 5 and loads
            // landscape_5 into topImage.
            ImageButton view=(ImageButton)v;
            int index = view.getId();
            selectedPosition=index+1;
            if (selectedShapeButton != null)
                selectedShapeButton.setBackgroundResource(0);
            selectedShapeButton = view;
            selectedShapeButton.setBackgroundResource(R.drawable.transparent_red_bg);
            landscapeResId = getResources().getIdentifier("landscape_" + selectedPosition, "drawable", getPackageName());
            topImage.setImageResource(landscapeResId);
        }
    };

    /**
     * imagesShown and effectsShown record which panel was open so onTouch can reopen it on
     * ACTION_UP after hiding it during a drag; changeColors clears both.
     */
    boolean imagesShown = true;
    boolean effectsShown = false;
    /**
     * Resets the bottom bar: takes the current sticker out of edit mode, forgets which panel was
     * open and paints all four buttons and five labels in the default colour. Callers then
     * highlight the one they select.
     */
    public void changeColors() {

        if (mCurrentView != null)
            mCurrentView.setInEdit(false);

        effectsShown = false;
        imagesShown = false;
        shareImageButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        flipButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        photoButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        selectSuitButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);

        stickerText.setTextColor(getResources().getColor(R.color.default_color));
        doneText.setTextColor(getResources().getColor(R.color.default_color));
        effectsText.setTextColor(getResources().getColor(R.color.default_color));
        flipText.setTextColor(getResources().getColor(R.color.default_color));
        framesText.setTextColor(getResources().getColor(R.color.default_color));

    }

    /**
     * Stickers in the order they were added, or as reordered by onTop; its size enforces the
     * ten-sticker cap in stickerClickListener.
     */
    private ArrayList<View> mViews;
    /**
     * Keeps a single sticker in edit mode by clearing the previous one before marking the new one.
     */
    private void setCurrentEdit(StickerView1 stickerView) {
        if (mCurrentView != null)
            mCurrentView.setInEdit(false);

        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * These detectors are fed by onTouch; their listeners only update the placement fields below,
     * and onTouch rebuilds mMatrix from those fields after every event.
     */
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    /**
     * Size of the fitted picture in pixels, set by checkImageRotation and onActivityResult;
     * onTouch uses half of each, times the scale, as the rotation centre.
     */
    private int mImageHeight;
    private int mImageWidth;

    /**
     * mFocusX and mFocusY are where the picture's centre is drawn in view coordinates;
     * mScaleFactor and mRotationDegrees accumulate across gestures.
     */
    private Matrix mMatrix = new Matrix();
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mAlpha = 255;

    // Reads the stored orientation of a media-store image, or -1 if the query yields no single row
    private int getOrientation(ImageEditor editor, Uri photoUri) {
        Cursor cursor = editor.getContentResolver().query(photoUri,
                new String[]{"orientation"}, null, null, null);
        if (cursor.getCount() != 1) {
            return -1;
        }
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * Decodes the picture at photoUri small enough that neither side stays far above maxImageSize,
     * turns it upright from the media-store orientation, then re-encodes and decodes it again. A
     * first pass reads only the bounds so no pixels are loaded for the size check.
     */
    private Bitmap scaleImage(ImageEditor editor, Uri photoUri) throws IOException {
        InputStream is = editor.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, boundsOptions);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(editor, photoUri);

        // For a 90 or 270 degree orientation the stored width and height swap once the picture is
        // turned upright, so the size check uses the rotated dimensions.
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
        is = editor.getContentResolver().openInputStream(photoUri);
        // The sample size is the larger ratio cut to an integer. Example: 4000 x 3000 with
        // maxImageSize 1080 gives ratios 3.70 and 2.78, so inSampleSize is 3; BitmapFactory rounds
        // sample sizes down to a power of two, so the decode is 2000 x 1500.
        if (rotatedWidth > maxImageSize || rotatedHeight > maxImageSize) {
            float widthRatio = ((float) rotatedWidth) / maxImageSize;
            float heightRatio = ((float) rotatedHeight) / maxImageSize;
            System.out.print("mImageWidth widthRatio " + widthRatio + " mImageHeight heightRatio " + heightRatio);
            float maxRatio = Math.max(widthRatio, heightRatio);
            System.out.println("mImageWidth " + Math.max(widthRatio, heightRatio));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        System.out.print("mImageWidth 0 " + srcBitmap.getWidth() + " mImageHeight 0 " + srcBitmap.getHeight());
        is.close();

        // Only a positive orientation rotates; 0 and the -1 from a missing row leave the bitmap as
        // decoded.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }

        // The bitmap is round-tripped through PNG or JPEG at quality 100 according to the media
        // type; for any other type nothing is written, the byte array stays empty and the final
        // decode returns null.
        String type = editor.getContentResolver().getType(photoUri);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (type.equals("image/png")) {
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        } else if (type.equals("image/jpg") || type.equals("image/jpeg")) {
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        }
        byte[] imageBytes = byteStream.toByteArray();
        byteStream.close();
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }


    /**
     * Renders currentBitmap through bottomImage's drawable into a new ARGB_8888 bitmap of the
     * drawable's intrinsic size, giving applyFilter a separate bitmap to process. Because
     * currentBitmap is the mirrored picture while flipped is false, an effect keeps the current
     * flip.
     */
    public void copyUnfilteredImage() {
        bottomImage.setImageBitmap(currentBitmap);

        Drawable myDrawable = bottomImage.getDrawable();
        unfilteredBitmap = Bitmap.createBitmap(myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(unfilteredBitmap);
        myDrawable.draw(canvas);

    }

    /**
     * currentFilter holds the last applied effect so that filterBaseImage() can reapply it to the
     * flipped image; null means no effect.
     */
    Filter currentFilter = null;
    Bitmap unfilteredBitmap;
    /**
     * Every case starts from copyUnfilteredImage, so selecting a second effect replaces the first
     * instead of adding to it. Filter1 clears the effect by setting currentFilter to null.
     */
    public void applyFilter(View view) {

        // Each case builds a fresh Filter with one sub-filter, keeps it in currentFilter so a
        // later flip can redraw with it, shows the result, and moves the highlight from the
        // previous effect button to the chosen one. An id that matches no case changes nothing.
        switch (view.getId()) {
            case R.id.Filter1:
                copyUnfilteredImage();
                currentFilter = null;
                bottomImage.setImageBitmap(unfilteredBitmap);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter1);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter2:
                copyUnfilteredImage();
                currentFilter = new Filter();
                // ColorOverlaySubfilter takes a depth followed by red, green and blue factors
                // between 0 and 1; most cases differ only in these numbers.
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, 1f));

                Bitmap resultBitmap2 = currentFilter.processFilter(unfilteredBitmap);
                bottomImage.setImageBitmap(resultBitmap2);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter2);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter3:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .0f));

                Bitmap resultBitmap3 = currentFilter.processFilter(unfilteredBitmap);

                bottomImage.setImageBitmap(resultBitmap3);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter3);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter4:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ContrastSubfilter(1.2f));

                Bitmap resultBitmap4 = currentFilter.processFilter(unfilteredBitmap);

                bottomImage.setImageBitmap(resultBitmap4);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter4);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter5:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new BrightnessSubfilter(30));

                Bitmap resultBitmap5 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap5);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter5);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter6:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1.0f));

                Bitmap resultBitmap6 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap6);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter6);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter7:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));

                Bitmap resultBitmap7 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap7);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter7);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter8:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1.0f,.8f));

                Bitmap resultBitmap8 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap8);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter8);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter9:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, 0f));

                Bitmap resultBitmap9 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap9);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter9);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter10:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f,.5f));

                Bitmap resultBitmap10 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap10);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter10);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter11:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, 1f, 0.5f,0f));

                Bitmap resultBitmap11 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap11);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter11);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter12:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, 0f, 0f,1f));

                Bitmap resultBitmap12 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap12);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter12);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter13:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, 1f, 0.5f,0f));

                Bitmap resultBitmap13 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap13);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter13);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter14:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.3f, 0f,.8f));

                Bitmap resultBitmap14 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap14);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter14);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter15:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new VignetteSubfilter(getApplicationContext(), 200));

                Bitmap resultBitmap15 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap15);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter15);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter16:

                copyUnfilteredImage();
                currentFilter = new Filter();

                // The tone curve passes the combined RGB channel through knots (0,0), (100,159)
                // and (255,255), lifting mid-tones: input 100 maps to 159 while black and white
                // stay fixed. The separate red, green and blue curves are null, so only this curve
                // applies.
                Point[] rgbKnots16 = new Point[3];
                rgbKnots16[0] = new Point(0, 0);
                rgbKnots16[1] = new Point(100, 159);
                rgbKnots16[2] = new Point(255, 255);

                currentFilter.addSubFilter(new ToneCurveSubfilter(rgbKnots16, null, null, null));

                Bitmap resultBitmap16 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap16);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter16);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter17:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .80f, .0f,.0f));

                Bitmap resultBitmap17 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap17);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter17);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter18:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .60f,.0f));

                Bitmap resultBitmap18 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap18);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter18);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter19:
                copyUnfilteredImage();
                currentFilter = new Filter();

                Point[] rgbKnots19 = new Point[3];
                rgbKnots19[0] = new Point(0, 0);
                // Same curve shape with a steeper lift: input 100 maps to 200 instead of 159.
                rgbKnots19[1] = new Point(100,200);
                rgbKnots19[2] = new Point(255, 255);

                currentFilter.addSubFilter(new ToneCurveSubfilter(rgbKnots19, null, null, null));

                Bitmap resultBitmap19 = currentFilter.processFilter(unfilteredBitmap);

                bottomImage.setImageBitmap(resultBitmap19);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter19);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter20:
                copyUnfilteredImage();
                currentFilter = new Filter();
                currentFilter.addSubFilter(new SaturationSubfilter(4.3f));

                Bitmap resultBitmap20 = currentFilter.processFilter(unfilteredBitmap);


                bottomImage.setImageBitmap(resultBitmap20);

                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFilterButton = findViewById(R.id.Filter20);

                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;


            default:
                break;
        }
    }


    /**
     * Order matters: checkImageRotation has to run before the initial matrix is built because it
     * replaces mImageWidth and mImageHeight with the fitted size, and the gesture detectors have
     * to exist before the first touch reaches onTouch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_editor);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        buttonLayout = findViewById(R.id.buttonlayout);

        bottomImage = findViewById(R.id.bottom);
        topImage = findViewById(R.id.top);

        selectSuitButton = findViewById(R.id.selectsuitbutton);
        shareImageButton = findViewById(R.id.shareimagebutton);
        flipButton = findViewById(R.id.flipview);
        photoButton = findViewById(R.id.Photo);

        imagesScroll = findViewById(R.id.scrollViewImages);
        effectsScroll = findViewById(R.id.effectsScroll);

        doneText = findViewById(R.id.done_text);
        effectsText = findViewById(R.id.effects_text);
        flipText = findViewById(R.id.flip_text);
        framesText = findViewById(R.id.frames_text);

        stickersScroll = findViewById(R.id.scrollView_stickers);
        stickerLayout = findViewById(R.id.linear);
        rootLayout = findViewById(R.id.rootRelative);

        stickerButton = findViewById(R.id.sticker);
        stickerText = findViewById(R.id.sticker_text);

        imagesLayout = findViewById(R.id.linear_images);


        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);

        exitLayout = findViewById(R.id.exit_layout);

        // Effect 1, no effect, starts highlighted; applyFilter clears selectedFilterButton without
        // a null check, so it has to be set here.
        selectedFilterButton = findViewById(R.id.Filter1);
        selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);

        effectsScroll.setVisibility(View.INVISIBLE);

        imagesScroll.setVisibility(View.VISIBLE);

        selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        framesText.setTextColor(getResources().getColor(R.color.selected_color));


        // Created before any sticker button exists, since stickerClickListener reads its size.
        mViews = new ArrayList<>();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        SlideApplication.bit_width = screenWidth-100;
        SlideApplication.bit_height = screenHeight;
        // The "position" extra is read with getExtras(), which fails if the intent carries no
        // extras at all.
        category = getIntent().getStringExtra("category");
        selectedPosition = getIntent().getExtras().getInt("position");
        // The "image_Uri" extra is used as a directory path; the picture is read from temp_img.png
        // inside it.
        String img_path = getIntent().getStringExtra("image_Uri");
        FileInputStream inputStream = null;
        try {
            File f = new File(img_path, "temp_img.png");

            inputStream = new FileInputStream(f);
            originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // currentBitmap starts as the full decoded picture and is replaced by the fitted copy in
        // checkImageRotation.
        currentBitmap = originalBitmap;
        mImageWidth = originalBitmap.getWidth();
        mImageHeight = originalBitmap.getHeight();

        landscapeResId = getResources().getIdentifier("landscape_" + selectedPosition, "drawable", getPackageName());
        topImage.setImageResource(landscapeResId);

        try {
            // The landscape_1 frame is fitted into the screen width less 80 dp by the full height
            // only to learn how wide a fitted frame is. Example: a 1920 x 1080 screen at density 2
            // gives a 1760 x 1080 box; a 1000 x 600 frame scales by min(1.76, 1.8) = 1.76 to 1760
            // x 1056, so spareWidth is 160.
            landscapeBitmap =
                    resizeImageToNewSize(BitmapFactory.decodeResource(getResources(), R.drawable.landscape_1), (int) (screenWidth - (80 * displayMetrics.density)), screenHeight);
        } catch (Exception e) {

        }
        spareWidth = screenWidth - landscapeBitmap.getWidth();
        // Below 100 px spare, the picture area takes the whole screen and the button bar gets a
        // translucent background so it can overlay it; below 300 px the area is 80 dp narrower,
        // otherwise 100 dp narrower, with the bar placed right of rootRelative in both narrower
        // cases. With spareWidth 160 from the example, the middle branch runs.
        if (spareWidth < 100) {

            rootLayout.getLayoutParams().width = screenWidth;
            rootLayout.getLayoutParams().height = screenHeight;

            topImage.getLayoutParams().width = screenWidth;
            topImage.getLayoutParams().height = screenHeight;

            bottomImage.getLayoutParams().width = screenWidth;
            bottomImage.getLayoutParams().height = screenHeight;

            buttonLayout.setBackgroundColor(getResources().getColor(R.color.trans_colourbackground));

        }
        else if (spareWidth<300) {

            rootLayout.getLayoutParams().width = (int) (screenWidth - (80*displayMetrics.density));
            rootLayout.getLayoutParams().height = screenHeight;
            topImage.getLayoutParams().width = (int) (screenWidth - (80*displayMetrics.density));
            topImage.getLayoutParams().height = screenHeight;

            bottomImage.getLayoutParams().width = (int) (screenWidth - (80*displayMetrics.density));
            bottomImage.getLayoutParams().height = screenHeight;

            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.rootRelative);
            buttonLayout.setLayoutParams(lp);
        }
        else {

            rootLayout.getLayoutParams().width = (int) (screenWidth - (100*displayMetrics.density));
            rootLayout.getLayoutParams().height = screenHeight;

            topImage.getLayoutParams().width = (int) (screenWidth - (100*displayMetrics.density));
            topImage.getLayoutParams().height = screenHeight;

            bottomImage.getLayoutParams().width = (int) (screenWidth - (100*displayMetrics.density));
            bottomImage.getLayoutParams().height = screenHeight;

            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.rootRelative);
            buttonLayout.setLayoutParams(lp);


        }

        System.out.print("mImageWidth "+mImageWidth+" mImageHeight "+mImageHeight);
        checkImageRotation(originalBitmap);

        // The focus starts at the centre of the fitted picture, so with mScaleFactor 1 newX and
        // newY come to 0 and the picture starts at the view's top-left. If newX falls outside 0 to
        // screenWidth, the picture is centred on the screen instead and the focus moves with it.
        mFocusX = mImageWidth / 2.0f;
        mFocusY = mImageHeight / 2.0f;
        bottomImage.setOnTouchListener(this);

        mMatrix.postScale(mScaleFactor, mScaleFactor);


        float newX = mFocusX - (mImageWidth * mScaleFactor / 2);
        float newY = mFocusY - (mImageHeight * mScaleFactor / 2);
        System.out.println(" newX " + newX + " newY " + newY);
        if (newX < 0 || newX > screenWidth) {
            newX = screenWidth / 2.0f;
            newY = screenHeight / 2.0f;
            mFocusX = newX;
            mFocusY = newY;
        }
        mMatrix.postTranslate(newX, newY);


        bottomImage.setImageMatrix(mMatrix);

        // mScaleDetector feeds the picture's placement through onTouch, while simpleScaleDetector
        // only receives the events the activity itself gets in onTouchEvent.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());

        scaleMatrix = new Matrix();
        simpleScaleDetector = new ScaleGestureDetector(this, new ZoomListener());

        // Assigned after the layout is chosen, so scaleImage uses the screen width as its size
        // limit.
        maxImageSize = screenWidth;


        // A HorizontalScrollView can hold only one direct child, so each strip is emptied before
        // createShapesLayout and createStickerLayout add their button layouts to it.
        imagesScroll.removeAllViews();
        createShapesLayout(30);

        stickerLayout.removeAllViews();

        stickersScroll.removeAllViews();

        createStickerLayout(37);

        // Frames button: clears every highlight, closes the other panels and toggles the frame
        // strip, highlighting the button and label only when the strip opens.
        selectSuitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeColors();
                effectsScroll.setVisibility(View.INVISIBLE);
                stickersScroll.setVisibility(View.INVISIBLE);
                if (imagesScroll.getVisibility()==View.INVISIBLE) {
                    imagesShown = true;
                    imagesScroll.setVisibility(View.VISIBLE);

                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    framesText.setTextColor(getResources().getColor(R.color.selected_color));
                }
                else {
                    imagesShown = false;
                    imagesScroll.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Effects button: same toggle as the frames button, applied to the effect strip and
        // recorded in effectsShown.
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeColors();
                imagesScroll.setVisibility(View.INVISIBLE);
                stickersScroll.setVisibility(View.INVISIBLE);
                if (effectsScroll.getVisibility()==View.INVISIBLE) {
                    effectsShown = true;
                    effectsScroll.setVisibility(View.VISIBLE);

                    photoButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    effectsText.setTextColor(getResources().getColor(R.color.selected_color));
                }
                else {
                    effectsShown = false;
                    effectsScroll.setVisibility(View.INVISIBLE);
                }

            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button and label are highlighted for 300 ms as tap feedback and then return
                // to the default colour.
                flipButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                flipText.setTextColor(getResources().getColor(R.color.selected_color));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                        flipText.setTextColor(getResources().getColor(R.color.default_color));
                    }
                }, 300);

                // Nothing is flipped while bottomImage shows no drawable.
                if (bottomImage.getDrawable() == null)
                    return;

                // flipped is true while the image shows in its unflipped orientation. Each tap
                // re-renders the base image with the current effect through filterBaseImage() and
                // then either mirrors it horizontally or shows it as it is.
                if (flipped) {
                    flipped = false;

                    filterBaseImage();

                    // currentBitmap takes the mirrored base so the next effect starts from the
                    // flipped picture; type 2 mirrors left to right.
                    currentBitmap = flip(baseBitmap, 2);
                    bottomImage.setImageBitmap(flip(filteredBitmap,2));
                    flipButton.setImageResource(R.drawable.flip_2);
                }
                else {
                    flipped = true;
                    filterBaseImage();
                    currentBitmap = baseBitmap;
                    bottomImage.setImageBitmap(filteredBitmap);
                    flipButton.setImageResource(R.drawable.flip_1);
                }

            }
        });



        // Sticker button: toggles the sticker strip; closing it paints the label white rather than
        // the default colour.
        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeColors();
                imagesScroll.setVisibility(View.INVISIBLE);
                effectsScroll.setVisibility(View.INVISIBLE);
                if (stickersScroll.getVisibility()==View.INVISIBLE) {

                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));
                    stickersScroll.setVisibility(View.VISIBLE);
                }
                else {

                    stickersScroll.setVisibility(View.INVISIBLE);
                    stickerText.setTextColor(Color.WHITE);
                }
            }
        });

        // Declining the exit prompt only hides it; the editor stays as it was.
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

                // Portrait is requested before finishing, countering the landscape requests made
                // by the onResume timer.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();

            }
        });


    }

    /**
     * Back shows the yes/no exit panel instead of closing; only the yes button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {

        exitLayout.setVisibility(View.VISIBLE);
    }



    ScaleGestureDetector simpleScaleDetector;
    Matrix scaleMatrix;
    /**
     * Touches not consumed by a child view reach the activity and go only to simpleScaleDetector;
     * every event is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        simpleScaleDetector.onTouchEvent(event);
        return true;
    }


    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {



            // This local mScaleFactor shadows the field, so the picture's stored scale is
            // untouched. The gesture's factor for this event is clamped to 0.1 to 0.5 and replaces
            // scaleMatrix, which is set on bottomImage until the next onTouch rebuilds mMatrix.
            float mScaleFactor = Math.max(0.1f,
                    Math.min(detector.getScaleFactor(), 0.5f));

            scaleMatrix.setScale(mScaleFactor, mScaleFactor);

            bottomImage.setImageMatrix(scaleMatrix);


            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The scale accumulates across events: 1.0 followed by a pinch step of 1.25 gives
            // 1.25, and the clamp then keeps the total between 0.1 and 10.
            mScaleFactor *= detector.getScaleFactor();

            mScaleFactor = Math.max(0.1f,
                    Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {

            // Accumulated degrees that onTouch applies around the centre of the scaled picture.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {

            // The focus moves by the change in the fingers' focus point since the last event, so a
            // drag carries the picture's centre with it.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {

        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
            mAlpha = 255;
            return true;
        }
    }



    /**
     * For every event: takes the current sticker out of edit mode, feeds all four detectors,
     * rebuilds mMatrix from the accumulated fields, applies it and mAlpha to the touched view, and
     * hides or restores the panels.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (mCurrentView != null)
            mCurrentView.setInEdit(false);



        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mShoveDetector.onTouchEvent(event);

        // Half the scaled picture size, used both as the rotation centre and to place the centre
        // at the focus.
        float scaleWidth = (mImageWidth * mScaleFactor / 2);
        float scaleHeight = (mImageHeight * mScaleFactor / 2);


        // The matrix is rebuilt from scratch each time: scale about the origin, rotate about the
        // scaled centre, then translate that centre to the focus. Example: an 800 x 600 picture at
        // scale 1.5 has half sizes 600 and 450; with focus (960, 540) the translation is (360,
        // 90).
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaleWidth, scaleHeight);

        mMatrix.postTranslate(mFocusX - scaleWidth, mFocusY - scaleHeight);

        ImageView imageView = (ImageView) view;
        imageView.setImageMatrix(mMatrix);
        imageView.setAlpha(mAlpha);

        // Panels are hidden while a finger is down or moving and, on lift, reopened only if they
        // were open before; the sticker strip is not affected.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imagesScroll.setVisibility(View.INVISIBLE);
                effectsScroll.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                imagesScroll.setVisibility(View.INVISIBLE);
                effectsScroll.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:



                if (effectsShown)
                    effectsScroll.setVisibility(View.VISIBLE);

                if (imagesShown)
                    imagesScroll.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    /**
     * Fills imagesLayout with count frame buttons of 90 x 60 dp, each with id and tag equal to its
     * zero-based index, which shapeClickListener turns back into a frame number. The button for
     * selectedPosition - 1 starts highlighted.
     */
    public void createShapesLayout(int count) {

        int wd = (int) (90 * getResources().getDisplayMetrics().density);
        int hd = (int) (60 * getResources().getDisplayMetrics().density);
        shapeButtons=new ImageButton[count];


        for (int i = 0; i < count; i++) {

            LinearLayout.LayoutParams layoutButtonParams = new LinearLayout.LayoutParams(wd, hd);
            System.out.println("$$$$$$$$ i value " + i);
            shapeButtons[i]=new ImageButton(getApplicationContext());
            shapeButtons[i].setLayoutParams(layoutButtonParams);
            shapeButtons[i].setScaleType(ImageView.ScaleType.FIT_XY);
            shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
            shapeButtons[i].setPadding(5,5,5,5);

            shapeButtons[i].setTag(i);
            shapeButtons[i].setId(i);
            // The thumbnail drawable is looked up by name for one-based position i + 1.
            landscapeResId = getResources().getIdentifier("landscape"+(i+1), "drawable", getPackageName());
            shapeButtons[i].setImageResource(landscapeResId);
            shapeButtons[i].setOnClickListener(shapeClickListener);
            imagesLayout.addView(shapeButtons[i]);
            if (i==selectedPosition-1) {
                selectedShapeButton = shapeButtons[i];
                selectedShapeButton.setBackgroundResource(R.drawable.transparent_red_bg);
            }
        }
        // imagesLayout becomes the scroll view's single child after all buttons are in it.
        imagesScroll.addView(imagesLayout);

    }

    /**
     * Fills stickerLayout with count square 60 dp buttons whose tag is their index, which
     * addStickerView turns into a drawable name, then scrolls the strip back to its start.
     */
    public void createStickerLayout(int count) {

        int wd = (int) (60 * getResources().getDisplayMetrics().density);

        stickerButtons=new ImageButton[count];

        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams layoutButtonParams = new LinearLayout.LayoutParams(wd, wd);
            stickerButtons[i]=new ImageButton(getApplicationContext());
            stickerButtons[i].setLayoutParams(layoutButtonParams);
            stickerButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            stickerButtons[i].setBackgroundColor(Color.parseColor("#00ffffff"));
            landscapeResId = getApplicationContext().getResources()
                    .getIdentifier("sticker" + (i), "drawable", getApplicationContext().getPackageName());
            stickerButtons[i].setImageResource(landscapeResId);

            stickerButtons[i].setTag(i);
            stickerButtons[i].setId(i);

            stickerButtons[i].setOnClickListener(stickerClickListener);
            stickerLayout.addView(stickerButtons[i]);
        }
        stickersScroll.addView(stickerLayout);
        stickersScroll.fullScroll(View.FOCUS_LEFT);
        stickersScroll.smoothScrollTo(0,0);

    }

    /**
     * sourceBitmap holds the unfiltered base redrawn by filterBaseImage(); applyCurrentFilter then
     * runs it through currentFilter, or uses it as is when no effect is set.
     */
    Bitmap sourceBitmap;

    /**
     * Leaves bottomImage showing the plain baseBitmap; the flip handler replaces it right after
     * with the filtered, and possibly mirrored, result.
     */
    public void filterBaseImage() {
        bottomImage.setImageBitmap(baseBitmap);

        Drawable myDrawable = bottomImage.getDrawable();
        sourceBitmap = Bitmap.createBitmap(myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        myDrawable.draw(canvas);
        applyCurrentFilter();
    }

    public void applyCurrentFilter() {
        if (currentFilter  == null) {

            filteredBitmap = sourceBitmap;

        }
        else {
            filteredBitmap = currentFilter.processFilter(sourceBitmap);
        }

    }
    /**
     * Scales the bitmap to fit inside the given box while keeping its aspect ratio, using the
     * smaller of the two scale factors. Example: 2000 x 1000 into 1000 x 800 gives scales 0.5 and
     * 0.8, so 0.5 is used and the result is 1000 x 500.
     */
    public Bitmap resizeImageToNewSize(Bitmap bmpOriginal, int screen_width, int screen_height) {
        final int originalWidth = bmpOriginal.getWidth();
        final int originalHeight = bmpOriginal.getHeight();
        final float bitmap_width;
        final float bitmap_height;
        // A bitmap already the exact box size is rescaled to the same size.
        if ((originalHeight != screen_height) || (originalWidth != screen_width)) {
            final float widthScale = screen_width / (float) originalWidth;
            final float heightScale = screen_height / (float) originalHeight;
            final float scale;
            if (widthScale < heightScale) {
                scale = widthScale;
            } else {
                scale = heightScale;
            }
            bitmap_width = originalWidth * scale;
            bitmap_height = originalHeight * scale;
        } else {
            bitmap_width = screen_width;
            bitmap_height = screen_height;
        }

        // The float sizes are truncated by the int casts, so a result can be one pixel smaller
        // than exact scaling.
        return Bitmap.createScaledBitmap(bmpOriginal, (int) bitmap_width, (int) bitmap_height, true);

    }

    /**
     * Fits the bitmap to the full screen size and makes the result the picture's base, current and
     * resized bitmap, updating the size that onTouch uses. The orientation is the constant 1, so
     * the case 1 branch always runs.
     */
    public void checkImageRotation(Bitmap bitmap) {
        try {

            final int orientation = 1;
            switch (orientation) {
                default:
                case 0:
                case 1: {

                    resizedBitmap = resizeImageToNewSize(bitmap, screenWidth, screenHeight);
                    mImageWidth = resizedBitmap.getWidth();
                    mImageHeight = resizedBitmap.getHeight();
                    bottomImage.setImageBitmap(resizedBitmap);
                    baseBitmap = resizedBitmap;
                    currentBitmap = resizedBitmap;

                    break;
                }
            }
        }
        catch (Exception e) {

            // If fitting fails, the same steps are tried with originalBitmap.
            resizedBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
            mImageWidth = resizedBitmap.getWidth();
            mImageHeight = resizedBitmap.getHeight();
            bottomImage.setImageBitmap(resizedBitmap);
            baseBitmap = resizedBitmap;
            currentBitmap = resizedBitmap;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picture chosen elsewhere is decoded from the returned uri string, fitted to the screen
        // and made the base, current and resized bitmap. flipped and currentFilter keep their
        // values, and the new picture is shown unfiltered and unflipped until a flip redraws it.
        if (requestCode == Request_Code) {
            if (resultCode == 3) {
                String uri = data.getStringExtra("image_Uri");
                InputStream stream = null;
                try {
                    stream = getContentResolver().openInputStream(
                            Uri.parse(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try (InputStream in = stream) {
                    currentBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap img = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);
                currentBitmap = img;
                bottomImage.setImageBitmap(img);
                resizedBitmap = img;
                // Flip and the effects redraw from baseBitmap at these sizes.
                baseBitmap = img;
                mImageWidth = img.getWidth();
                mImageHeight = img.getHeight();

            }
        }
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            // On API 27 and above a timer keeps requesting landscape every 300 ms until the
            // activity pauses.
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }
            }, 0,300);
        }

        SlideApplication.bit_width = screenWidth-100;
        SlideApplication.bit_height = screenHeight;
        SlideApplication.name = "image_editor";
        super.onResume();
    }

    @Override
    protected void onPause() {
        // myTimer is only created on API 27 and above, so it can be null here.
        if (myTimer != null)
            myTimer.cancel();
        super.onPause();
    }

    /**
     * Deletes a file, or a directory after deleting its contents recursively; it stops and returns
     * false at the first child that cannot be deleted, and returns false for null or a path that
     * is neither a file nor a directory.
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
     * Deletes the cache directory with everything in it; any exception is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        // Both bitmaps are recycled only when both are non-null.
        if (originalBitmap != null && resizedBitmap != null) {

            originalBitmap.recycle();
            resizedBitmap.recycle();
            originalBitmap = null;
            resizedBitmap = null;
        }

        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Mirrors the bitmap through a scaling matrix into a new bitmap: type 1 flips top to bottom,
     * type 2 left to right, any other type returns null.
     */
    public static Bitmap flip(Bitmap d, int type)
    {
        Matrix m = new Matrix();
        if (type == 1) {
            m.preScale(1, -1);
        }
        else if (type == 2){
            m.preScale(-1, 1);
        }
        else return null;
        return Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, true);
    }


    /**
     * Clears highlights and panels, highlights the done button, and shows a progress dialog; one
     * second later, on the main thread, it captures rootRelative, saves it and opens ShareImage,
     * then dismisses the dialog and resets the done button.
     */
    public void saveImage(View view) {
        changeColors();
        effectsScroll.setVisibility(View.INVISIBLE);
        imagesScroll.setVisibility(View.INVISIBLE);
        stickersScroll.setVisibility(View.INVISIBLE);

        shareImageButton.setColorFilter(getResources().getColor(R.color.selected_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        doneText.setTextColor(getResources().getColor(R.color.selected_color));

        progressDialog=ProgressDialog.show(ImageEditor.this,
                "Please Wait", "image is saving");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

        screenshotBitmap = getScreenShot();

        savedImageUri = saveBitmap(screenshotBitmap);
        // A failed save is reported and opens nothing. When another app's task is on top, the
        // saved picture is deleted (through the media store for a content uri) and the path
        // rescanned, instead of opening the share screen.
        if (savedImageUri == null) {
            Toast.makeText(activityContext, "Image not saved", Toast.LENGTH_SHORT).show();
        } else if (!isApplicationSentToBackground(ImageEditor.this)) {
            Intent intent = new Intent(ImageEditor.this, ShareImage.class);
            intent.putExtra("imageToShare-uri", savedImageUri.toString());
            intent.putExtra("category", category);
            startActivity(intent);

        } else {
            // For a file uri this is the saved file's path; for a content uri the file check fails
            // and the entry is deleted through the content resolver instead.
            File file = new File(savedImageUri.getPath());

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    String path = savedImageUri.getPath();


                    if (file.exists()) {
                        file.delete();
                    } else if (ContentResolver.SCHEME_CONTENT.equals(savedImageUri.getScheme())) {
                        getContentResolver().delete(savedImageUri, null, null);
                    }
                    MediaScannerConnection.scanFile(ImageEditor.this, new String[]{path}, null, null);
                    return null;
                }
            };
            task.execute();

        }
        progressDialog.dismiss();
        shareImageButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        doneText.setTextColor(getResources().getColor(R.color.default_color));

            }
        },1000);

    }

    /**
     * Returns true only when the top activity of the first running task comes from another
     * package; an empty task list or any exception gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Captures the frame area with its stickers: the drawing cache only supplies the size, and the
     * pixels come from drawing the view onto a new ARGB_8888 bitmap.
     */
    public Bitmap getScreenShot() {
        View view = findViewById(R.id.rootRelative);

        view.setDrawingCacheEnabled(true);

        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        Bitmap screenshotBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotBitmap);
        view.draw(canvas);


        return screenshotBitmap;
    }


    /**
     * Writes the bitmap as a PNG named with a random number, through the media store on API 29 and
     * above or as a file under the external storage root below that, and returns its uri.
     */
    public Uri saveBitmap(Bitmap screenshotBitmap) {
        OutputStream fos = null;
        Uri imageUri = null;
        Random rand = new Random();
        // The number is 0 to 999, so names can repeat; on the older path an existing file of the
        // same name is deleted and replaced.
        int number = rand.nextInt(1000);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ValentinesDayFrames_" + number + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ValentinesDayFrames");


                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    // Objects.requireNonNull makes a null insert result throw, which the outer
                    // catch turns into a null return.
                    fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    Objects.requireNonNull(fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageUri = null;
                }

            } else {

                // Only the older path checks for a null or recycled bitmap.
                if(screenshotBitmap == null || screenshotBitmap.isRecycled()){
                    return null;
                }
                File folder = new File(Environment.getExternalStorageDirectory()
                        + "/ValentinesDayFrames");
                String fileName = String.format("%s_%d.png", "ValentinesDayFrames", number);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File dest = new File(folder, fileName);
                if (dest.exists()) {
                    if(dest.delete()){
                        try {
                            dest.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    FileOutputStream out = new FileOutputStream(dest);
                    screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    return null;
                }

                // The file path is registered in the media store, but the method returns the file
                // uri, not the inserted content uri.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "ValentinesDayFrames");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.DATA, dest.getAbsolutePath());
                imageUri = Uri.fromFile(dest.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


            }
        } catch (Exception e) {
            imageUri = null;
        }
        // Any exception inside the try yields null, which saveImage reports.
        return imageUri;
    }


}
