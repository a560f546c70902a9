package com.stock.flickstock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.stock.flickstock.activities.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the app's start under Robolectric, its host here (README: mvn -B test -Dtest=StartApp).
 * Launches MainActivity as the launcher does, prints the rows it shows and saves a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Host.waitUntil(() -> list != null && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.movie_img);
            Host.waitUntil(() -> image.getDrawable() != null);
        }
        for (String name : Host.column(list, R.id.mov_name)) {
            System.out.println("row: " + name);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the images fade in
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.picture"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + System.getProperty("start.picture"));
    }
}
