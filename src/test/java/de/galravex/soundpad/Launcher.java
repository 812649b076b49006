/*
 * Has no assertions: its output is the printed lines and two PNG images, drawn with Robolectric's
 * native graphics so the pictures hold real pixels. The Host resets state and binds the services
 * before the activity starts, and start() returns only after the store's inventory answer has set
 * up the ad banner.
 */
package de.galravex.soundpad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: does the system's part (Host), starts the
 * launcher activity, writes target/start.png and, with the drawer open, target/start-drawer.png,
 * and prints the toolbar title and the titles on the grid. Run by name: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = new Host().start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Only the item views currently laid out are children of the grid, so items beyond the
        // screen are not printed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView title = item.findViewById(R.id.et_title);
            // An item view holds either an et_title or a txt_title view, depending on the grid's
            // layout; whichever exists is printed.
            if (title == null) title = item.findViewById(R.id.txt_title);
            System.out.println("Grid item: " + title.getText());
        }
        screenshot(activity, "start.png");

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation; settle runs what was posted before the second
        // picture is taken.
        Host.settle();
        screenshot(activity, "start-drawer.png");
    }

    private static void screenshot(MainActivity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window,
        // toolbar and drawer included.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory, which for mvn test is the module folder; the target
        // folder must already exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
