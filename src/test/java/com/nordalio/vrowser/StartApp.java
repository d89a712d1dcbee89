package com.nordalio.vrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn -B -ntp -o test -Pstart): starts the content server stand-in,
 * runs the app from its launcher with the host setting pointed at it, goes from the intro to the
 * main screen and through its first pages, and writes each screen to target/screens/ as a PNG
 * while printing the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppRun {

    @Test public void start() throws Exception {
        System.out.println("content server: http://127.0.0.1:" + server.port + "/");
        ActivityIntro intro = launch();
        screen(intro, "1-intro");
        ActivityMain main = next(intro);
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int page = 0; page < 3; page++) {
            if (page > 0) pager.setCurrentItem(page);
            View poster = pager.findViewWithTag("view_pager_tags" + page).findViewById(R.id.profile_image);
            int at = page;
            await(() -> poster.getVisibility() == View.VISIBLE && pager.getScrollX() == at * pager.getWidth());
            screen(main, (page + 2) + "-main-page" + (page + 1));
        }
    }

    /** Draws the activity's window into target/screens/{name}.png and prints the texts on screen. */
    static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 3; pass++) endAnimations(root); // the screen as it is once its fades are over
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file + "\n" + texts);
    }

    /** Ends the views' running animations, which starts the ones they chain (fade out, then in). */
    static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
    }

    static void texts(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
