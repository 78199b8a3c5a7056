package com.dalladex.ValentinesDayFrames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the picture just saved ("imageToShare-uri") and shares it with the Android share sheet.
 */
public class ShareImage extends AppCompatActivity {

    Uri imageUri;
    String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // Both extras come from the starting intent. The category only picks the MIME type below.
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        category = getIntent().getStringExtra("category");

        // Glide shows a saved GIF animated as well as a PNG.
        Glide.with(this).load(imageUri).into((ImageView) findViewById(R.id.shared_image));

        findViewById(R.id.share).setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Only the exact category "gif" shares as image/gif. Any other value, or none, shares
            // as image/png.
            shareIntent.setType("gif".equals(category) ? "image/gif" : "image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the app chosen in the share sheet read the content Uri without its own
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share image"));
        });
    }
}
