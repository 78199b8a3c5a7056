/*
 * A launcher screen whose buttons each start a picture screen. openScreen is called with the
 * tapped view and picks the target activity and its extras from that view's id. Any other id
 * returns without starting anything.
 */
package com.dalladex.ValentinesDayFrames;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each screen the app opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * The two frame buttons open DisplayFramesActivity with cat_name and frame_type. The other
     * three open GreetingsActivity with category, and with name except for GIFs.
     */
    public void openScreen(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.photo_frames:
                intent = new Intent(this, DisplayFramesActivity.class);
                intent.putExtra("cat_name", "frames");
                intent.putExtra("frame_type", "single");
                break;
            case R.id.dual_frames:
                intent = new Intent(this, DisplayFramesActivity.class);
                intent.putExtra("cat_name", "dual");
                intent.putExtra("frame_type", "dual");
                break;
            case R.id.greetings:
                intent = new Intent(this, GreetingsActivity.class);
                intent.putExtra("category", "images");
                intent.putExtra("name", "greet");
                break;
            case R.id.images:
                intent = new Intent(this, GreetingsActivity.class);
                intent.putExtra("category", "images");
                intent.putExtra("name", "image");
                break;
            case R.id.gifs:
                intent = new Intent(this, GreetingsActivity.class);
                intent.putExtra("category", "gif");
                break;
            default:
                return;
        }
        // Greetings, images and GIFs each have one picture so far: number 1.
        intent.putExtra("value", 1);
        // Every branch that gets here also carries value 1, the frame buttons included.
        startActivity(intent);
    }
}
