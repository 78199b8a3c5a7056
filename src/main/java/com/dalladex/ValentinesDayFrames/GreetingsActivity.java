/*
 * Shows one greeting picture or animated GIF chosen by the launching intent, and lets the user go
 * back or share it. onCreate reads the "category", "value" and "name" extras, loads a drawable or
 * an asset GIF and sizes the container to fit. The share handler waits one second, then saves a
 * file to shared storage and passes its URI as a string to ShareImage. For "images" the saved file
 * is a capture of the container view (getScreenShot then saveBitmap); for "gif" it is a copy of
 * the asset (saveGIF). The share handler creates progressDialog before either save runs, and
 * saveGIF relies on that because it dismisses the dialog itself.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

/**
 * Fields are filled in onCreate and read later by the click handlers, so they live on the instance
 * rather than as locals.
 */
public class GreetingsActivity extends AppCompatActivity {
    TextView shareText,backText;
    String category;
    Handler handler;
    ImageView greetingImage;
    ImageButton shareButton, backButton;
    GifImageView gifImageView;

    /**
     * resizedBitmap holds the scaled drawable that is shown; screenBitmap holds the latest capture
     * made for sharing.
     */
    Drawable resourceDrawable;
    Bitmap screenBitmap, resizedBitmap;
    int screenWidth, screenHeight;
    ProgressDialog progressDialog;
    RelativeLayout contentLayout;
    /**
     * Stays 0 in the "gif" category, which uses an asset instead of a drawable.
     */
    int imageResId; //resource id of image from drawable
    /**
     * Set by the share handler from saveBitmap or saveGIF; null means the save failed.
     */
    Uri savedUri;
    String Tag = "GIF";
    /**
     * The number from the "value" extra; it picks the drawable (image_N or greet_N) or the asset
     * gif_N.gif.
     */
    int selectedValue;

    /**
     * The first copy, b, is taken from the drawing cache only for its width and height. The pixels
     * come from drawing the view again onto a fresh ARGB_8888 canvas, so the result matches the
     * container's current on-screen size.
     */
    public Bitmap getScreenShot() {
        View rl = findViewById(R.id.rel);
        rl.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(rl.getDrawingCache());
        rl.setDrawingCacheEnabled(false);
        Bitmap alteredBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alteredBitmap);
        rl.draw(canvas);
        return alteredBitmap;
    }

    /**
     * Looks only at the single top task (getRunningTasks(1)) and returns true just when its top
     * activity belongs to another package. An empty task list or any exception, such as a null
     * service or a missing permission, gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_greetings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        greetingImage = findViewById(R.id.greeting);
        gifImageView = findViewById(R.id.gifImageview);
        shareButton = findViewById(R.id.share);
        backButton = findViewById(R.id.back);
        contentLayout = findViewById(R.id.rel);
        shareText = findViewById(R.id.share_text);
        backText = findViewById(R.id.back_text);
        // screenWidth and screenHeight are in pixels; density converts the 115 dp reserved below
        // into pixels.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // Throws if the intent has no extras at all; a missing "value" key reads as 0.
        selectedValue = getIntent().getExtras().getInt("value");
        category = getIntent().getStringExtra("category");
        System.out.println("click value " + selectedValue);
        String resourceName;
        // A null "category" extra throws here, because a switch on a null String fails. An unknown
        // category shows nothing but still sets up both buttons.
        switch (category) {


            case "images":

                // The "name" extra decides which drawable family is used, so image_3 and greet_3
                // are different pictures for the same value.
                switch (getIntent().getStringExtra("name")) {
                    case "image": // image from images
                        resourceName = "image_" + (selectedValue);
                        break;
                    case "greet": // image from greetings
                        resourceName = "greet_" + (selectedValue);
                        break;
                    default:
                        resourceName = null;
                }

                // Resolves the name at run time, so a value with no matching drawable yields id 0
                // and the next line throws.
                imageResId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                // set image in imageview
                resourceDrawable = getResources().getDrawable(imageResId);
                // The cast works only for bitmap-backed drawables; a vector or shape drawable
                // throws a ClassCastException.
                BitmapDrawable bitmapDrawable = (BitmapDrawable)resourceDrawable;
                resizedBitmap = bitmapDrawable.getBitmap();
                // The height left free is the screen height minus 115 dp for the buttons. For
                // example, a 2340 px screen at density 2.75 gives 2340 - 316.25 = 2023 px after
                // the int cast.
                resizedBitmap = resizeImageToNewSize(resizedBitmap, screenWidth, (int) (screenHeight - density*115));
                // The container and the image take the bitmap's exact size, so getScreenShot later
                // captures only the picture with no empty margins.
                contentLayout.getLayoutParams().width = resizedBitmap.getWidth();
                contentLayout.getLayoutParams().height = resizedBitmap.getHeight();
                greetingImage.getLayoutParams().width = resizedBitmap.getWidth();
                greetingImage.getLayoutParams().height = resizedBitmap.getHeight();
                greetingImage.setImageBitmap(resizedBitmap);
                break;
            // The GIF container is forced to a square of screen width; the GifImageView's own size
            // is left to the layout.
            case "gif":
                contentLayout.getLayoutParams().width =  screenWidth;
                contentLayout.getLayoutParams().height =  screenWidth;
                String gifName = "gif_" + (selectedValue);
                Glide.with(this)
                        .load(Uri.parse("file:///android_asset/" + gifName + ".gif"))
                        .into(gifImageView);
                break;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight shows for 100 ms before finish(). The colours are then reset in
                // case the activity stays visible.
                backButton.setColorFilter(getResources().getColor(R.color.selected_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                backText.setTextColor(getResources().getColor(R.color.selected_color));
                handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        backButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                        backText.setTextColor(getResources().getColor(R.color.default_color));
                    }
                }, 100L);

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is created before the switch and is dismissed inside the delayed
                // runnables. saveGIF also dismisses it, so this field must be set before saveGIF
                // runs.
                progressDialog = ProgressDialog.show(GreetingsActivity.this, "Please Wait", "image is processing");

                shareButton.setColorFilter(getResources().getColor(R.color.selected_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                shareText.setTextColor(getResources().getColor(R.color.selected_color));

                switch(category){
                    case "images":

                        handler = new Handler();
                        // The one-second delay lets the dialog and the highlighted button draw
                        // before the capture and the save block the main thread.
                        handler.postDelayed(new Runnable() {
                            @SuppressLint("NewApi")
                            public void run() {
                                // The capture runs on the main thread, which the view drawing
                                // calls need, and includes whatever the container shows at that
                                // moment.
                                screenBitmap = getScreenShot();
                                savedUri = saveBitmap(screenBitmap);
                                // savedUri is null when saving fails: that is reported and the
                                // share screen does not open.
                                if (savedUri == null) {
                                    Toast.makeText(GreetingsActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intentShare = new Intent(GreetingsActivity.this, ShareImage.class);
                                    // Only the URI string is passed; ShareImage also gets the
                                    // category so it can tell a PNG from a GIF.
                                    intentShare.putExtra("imageToShare-uri", savedUri.toString());
                                    intentShare.putExtra("category", category);
                                    startActivity(intentShare);
                                }
                                shareButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                                shareText.setTextColor(getResources().getColor(R.color.default_color));
                                progressDialog.dismiss();
                            }
                        }, 1000L);

                        break;
                    case "gif":
                        //save gif to phone memory, then share it
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @SuppressLint("NewApi")
                            public void run() {
                                // selectedValue picks the asset to copy; the saved file name gets
                                // its own random tag inside saveGIF.
                                savedUri = saveGIF(selectedValue);
                                if (savedUri == null) {
                                    Toast.makeText(GreetingsActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intentShare = new Intent(GreetingsActivity.this, ShareImage.class);
                                    intentShare.putExtra("imageToShare-uri", savedUri.toString());
                                    intentShare.putExtra("category", category);
                                    startActivity(intentShare);
                                }
                                shareButton.setColorFilter(getResources().getColor(R.color.default_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                                shareText.setTextColor(getResources().getColor(R.color.default_color));
                                progressDialog.dismiss();
                            }
                        }, 1000L);

                        break;
                }
            }
        });
    }

    /**
     * Only calls super; handlers posted by the buttons are not removed here, so a pending delayed
     * runnable can still run after destruction.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    /**
     * Scales by the smaller of the two ratios so the whole image fits inside width by height with
     * its aspect kept; it can enlarge as well as shrink. For example, 1000x2000 into 1080x2023
     * gives ratios 1.08 and 1.0115, so the scale is 1.0115 and the result is 1011x2023 after the
     * int truncation.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int width, int height) {
        int old_width = bitmap.getWidth();
        int old_height = bitmap.getHeight();
        float new_width = width;
        float new_height = height;

        // When the size already matches, the target size is used unchanged, yet createScaledBitmap
        // below is still called.
        if ((old_height != height) || (old_width != width)) {
            float scale_width = new_width / old_width;
            float scale_height = new_height / old_height;
            float scale = (scale_width < scale_height) ? scale_width : scale_height;
            new_width = old_width * scale;
            new_height = old_height * scale;
        }

        // The float sizes are truncated, so the result can be one pixel smaller than the exact
        // scaled size.
        return Bitmap.createScaledBitmap(bitmap, (int) new_width, (int) new_height, true);

    }

    /**
     * The tag is a random 0–999, so names can repeat. On Android Q and later MediaStore handles a
     * duplicate display name; before Q the existing file is replaced.
     */
    @SuppressLint("NewApi")
    public Uri saveBitmap(Bitmap bitmap) {
        Random rn = new Random();
        int pathTag = rn.nextInt(1000);
        String fileName = String.format("%s_%d.png", "ValentinesDayFrames", pathTag);
        Uri imageUri = null;

        try {
            // From Q on, the image is added through MediaStore under Pictures/ValentinesDayFrames
            // and the returned content URI is used. Before Q the file is written directly under
            // the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ValentinesDayFrames" + "_" + pathTag + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ValentinesDayFrames");

                // The MediaStore row is created before any bytes are written. If insert returns
                // null, requireNonNull below throws and the outer catch returns null.
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                FileOutputStream fos = null;
                try {

                    // The stream is cast to FileOutputStream; if the provider returns another
                    // stream type, the cast throws and the outer catch returns null.
                    fos = (FileOutputStream) contentResolver.openOutputStream(Objects.requireNonNull(imageUri));

                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    Objects.requireNonNull(fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageUri = null;
                }

            } else if (bitmap != null && !bitmap.isRecycled()) {
                final String externalRootDir = Environment.getExternalStorageDirectory().toString();
                File dir = new File(externalRootDir + "/ValentinesDayFrames");
                if (!dir.exists()) {
                    // The mkdirs result is not checked; if the directory can't be made, the
                    // FileOutputStream below fails and null is returned.
                    dir.mkdirs();
                }

                File file = new File(dir, fileName);

                // An existing file with the same random name is deleted and recreated empty; the
                // FileOutputStream below would truncate it in any case.
                if (file.exists() && file.delete()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    // Any write failure returns null at once, before the gallery entry is added.
                    return null;
                }

                // putting the image in gallery

                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "ValentinesDayFrames");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // store the file path in the media gallery
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                imageUri = Uri.fromFile(file.getAbsoluteFile());
                // The insert's return value is ignored, so a failure here only matters if it
                // throws, in which case the outer catch sets null.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            // Any exception in either branch, including a failed cast or a null URI, ends in a
            // null result.
            imageUri = null;
        }

        return imageUri;
    }



    /**
     * Copies the asset gif_<gifNumber>.gif to shared storage and returns its URI, or null when
     * copying fails. The argument chooses the asset; the saved file name uses a separate random
     * tag.
     */
    public Uri saveGIF(int  gifNumber){
        // The random tag only names the output file; gifNumber alone decides which asset is read.
        int pathTag = new Random().nextInt(1000);
        String fileName = String.format("%s_%d.gif", "ValentinesDayFrames", pathTag);
        Uri uri = null;
        File file;
        // Both branches read the whole asset into memory one byte at a time before writing it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            try {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ValentinesDayFrames" + "_" + pathTag + ".gif");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ValentinesDayFrames");

                FileOutputStream fos;

                String path = "gif_"+(gifNumber);

                Log.d(Tag, "on do in background, url open connection");
                // A missing gif_N.gif asset throws here, before any MediaStore row exists, and the
                // outer catch returns null.
                InputStream in = getResources().getAssets().open(path + ".gif");
                Log.d(Tag, "on do in background, url get input stream");
                BufferedInputStream bis = new BufferedInputStream(in);
                Log.d(Tag, "on do in background, create buffered input stream");
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                Log.d(Tag, "on do in background, create buffered array output stream");

                Log.d(Tag, "on do in background, write byte to baos");
                int result = bis.read();
                while (result != -1) {
                    buf.write(result);
                    result = bis.read();
                }

                // The row is inserted only after the bytes have been read, so a failed asset read
                // leaves no empty gallery entry.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    Objects.requireNonNull(uri);
                    // As in saveBitmap, a stream that is not a FileOutputStream makes the cast
                    // throw, and the outer catch returns null.
                    fos = (FileOutputStream) contentResolver.openOutputStream(uri);
                    fos.write(buf.toByteArray());


                    Objects.requireNonNull(fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    System.out.println("@@@@@@@@@@@2 catch inside " + e.getMessage());
                    uri = null;
                }

                Log.d(Tag, "on do in background, write to fos");
                // The asset stream is closed only on the success path; an exception above skips
                // this line.
                in.close();

                Log.d(Tag, "on do in background, done write to fos");

            } catch (Exception e) {

                System.out.println("############### cathed exc " + e.getMessage());
                // Any failure in the Q branch gives null, which the share handler reports as
                // "Image not saved".
                uri = null;
            }
        } else {
            // Before Q, the GIF is written as a file and then registered with the gallery, the
            // same way saveBitmap does it.
            String path = "gif_"+(gifNumber);
                try {
                    String externalRootDir = Environment.getExternalStorageDirectory().toString();

                    File dir1 = new File(externalRootDir + "/ValentinesDayFrames");
                    dir1.mkdirs();

                    file = new File(dir1, fileName);
                    if (file.exists()) {
                        // The delete result is ignored; the FileOutputStream below overwrites the
                        // file in any case.
                        file.delete();
                    }
                    FileOutputStream fos = null;

                    Log.d(Tag, "on do in background, url open connection");

                    InputStream in = getResources().getAssets().open(path + ".gif");
                    Log.d(Tag, "on do in background, url get input stream");
                    BufferedInputStream bis = new BufferedInputStream(in);
                    Log.d(Tag, "on do in background, create buffered input stream");
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    Log.d(Tag, "on do in background, create buffered array output stream");

                    Log.d(Tag, "on do in background, write byte to baos");
                    int result = bis.read();
                    while (result != -1) {
                        buf.write(result);
                        result = bis.read();
                    }
                    Log.d(Tag, "on do in background, done write");

                    // write data
                    Log.d(Tag, "on do in background, create fos");
                    fos = new FileOutputStream(file);
                    fos.write(buf.toByteArray());


                    Log.d(Tag, "on do in background, write to fos");
                    fos.flush();
                    fos.close();
                    in.close();
                    Log.d(Tag, "on do in background, done write to fos");

                    // putting the image in gallery

                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "ValentinesDayFrames");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                    // store the file path in the media gallery
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                     // uri is set before the gallery insert. If only the insert throws, the file
                     // URI is still returned; if the copy fails earlier, uri stays null.
                     uri = Uri.fromFile(file.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("############################ catch " + e);
                }
            }

        // This needs progressDialog to be already created by the share handler; a null field
        // throws here. The handler dismisses the dialog again after this returns.
        progressDialog.dismiss();
        return uri;
    }
}
