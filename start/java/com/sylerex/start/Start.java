/*
 * Runs one Robolectric test that prepares the emulated storage, builds activities one after
 * another and reports on the last one. start() reads the system properties, copies files with
 * copy(), finds the first activity with activityClass() and then loops: build the activity, let
 * time run with pass(), and follow the next intent that activity started. The report uses the last
 * activity built: printTexts() walks its view tree and each dialog still showing, printWall()
 * reads the 3D wall through reflection, and screenshot() draws the window and its dialogs into a
 * PNG. The storage copies and both provider installs happen before any activity is built.
 */
package com.sylerex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.sylerex.media.JcodecMediaInfoProvider;
import com.sylerex.media.test.VideoPlayerTestActivity;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.standin.MediaStoreProvider;
import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.ShowErrorActivity;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.data.VideoDataHelper;
import com.sylerex.videoviewer3d.util.GroupItemView;
import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.widget.viewer.Item;
import com.sylerex.widget.viewer.Viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs one activity of the app the way Robolectric hosts it, lets some seconds of the
 * app's time pass, prints what the screen shows and writes a screenshot. The media store and
 * MediaPlayer's media info are the stand-ins' (stubs/robolectric). System properties:
 * start.activity (a manifest activity, by its name or the end of it; EntranceActivity),
 * start.videos (a folder copied with its subfolders into the emulated external storage),
 * start.file (a video: played by VideoPlayerActivity, or put into the storage root as
 * toystory3_640x480.mp4 for media.test.VideoPlayerTestActivity), start.message (the text that
 * ShowErrorActivity shows), start.orientation (port or land), start.seconds (5), start.png.
 * An activity that the shown one starts is started in turn and shown instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Leaks of closeable objects are not what the screen shows.
        CloseGuard.setEnabled(false);
        // A leading "+" adds the orientation to the current qualifiers instead of replacing them
        // all. It must run before any activity is built, or that activity would be created with
        // the old configuration.
        RuntimeEnvironment.setQualifiers("+" + System.getProperty("start.orientation", "port"));
        Application app = RuntimeEnvironment.getApplication();
        // Every copy below goes under this emulated external storage root.
        File root = Environment.getExternalStorageDirectory();
        String videos = System.getProperty("start.videos");
        if (videos != null) {
            File folder = new File(videos).getAbsoluteFile();
            // The folder keeps its own name under the root. For example,
            // start.videos=/home/u/clips puts clips/a.mp4 at <root>/clips/a.mp4, with subfolders
            // kept.
            copy(folder, new File(root, folder.getName()));
        }
        MediaStoreProvider.install();
        JcodecMediaInfoProvider.install();

        // Matches the manifest name exactly or by its last dotted part, so "EntranceActivity"
        // finds com.sylerex.videoviewer3d.EntranceActivity. It throws if nothing matches.
        Class<? extends Activity> activity = activityClass(app, System.getProperty("start.activity", "EntranceActivity"));
        Intent intent = new Intent(app, activity);
        String file = System.getProperty("start.file");
        if (file != null) {
            boolean testActivity = activity == VideoPlayerTestActivity.class;
            File copy = new File(root, testActivity ? "toystory3_640x480.mp4" : new File(file).getName());
            copy(new File(file), copy);
            if (!testActivity) {
                intent.setData(Uri.fromFile(copy));
            }
        }
        if (activity == ShowErrorActivity.class) {
            intent.putExtra("error msg", System.getProperty("start.message", app.getString(R.string.error_play)));
        }
        // A value that is not a whole number throws NumberFormatException before any activity is
        // built.
        long seconds = Long.parseLong(System.getProperty("start.seconds", "5"));

        Activity shown = null;
        // At most four activities are built, and the loop stops early once the shown activity
        // starts nothing. Because the first intent is never null, the loop runs at least once and
        // shown is set after it.
        for (int i = 0; i < 4 && intent != null; i++) {
            System.out.println("start: " + intent.getComponent().getClassName()
                    + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // its views are laid out before time passes.
            shown = Robolectric.buildActivity(activity, intent).setup().get();
            pass(seconds);
            // This takes the started intent off the recorded queue, so the same intent is not
            // followed twice. Only the earliest one is followed.
            intent = shadowOf(shown).getNextStartedActivity();
            if (intent != null) {
                activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
        // "(finished)" marks an activity that called finish() during its time.
        System.out.println("screen of " + shown.getClass().getName() + (shown.isFinishing() ? " (finished)" : "")
                + ", " + System.getProperty("start.orientation", "port") + ":");
        View decor = shown.getWindow().getDecorView();
        printTexts(decor, "  ");
        if (shown instanceof EntranceActivity) {
            printWall((EntranceActivity) shown);
        }
        // ShadowDialog remembers dialogs that were dismissed too, so only those still showing are
        // printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog:");
                printTexts(dialog.getWindow().getDecorView(), "    ");
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            // Only the text of the most recent toast is printed, however many were shown.
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        String png = System.getProperty("start.png");
        if (png != null) {
            screenshot(decor, new File(png));
            System.out.println("screenshot: " + new File(png).getAbsolutePath());
        }
    }

    /** Lets the app's time pass in steps, giving its threads some real time for each. */
    private static void pass(long seconds) throws InterruptedException {
        // Each step idles the main looper by 100 ms of app time, then sleeps 50 ms of real time so
        // background threads can post results. For example, seconds=5 gives 50 steps: 5 s of app
        // time and about 2.5 s of sleep.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static Class<? extends Activity> activityClass(Application app, String name) throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // The first manifest entry that matches wins, in the order the package manager lists
            // them.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return Class.forName(info.name).asSubclass(Activity.class);
            }
        }
        throw new IllegalArgumentException("No activity " + name + " in the manifest");
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            // Recursion keeps the folder tree; a file at the top level is copied directly to the
            // target path.
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            // Parent folders are made on demand, and an existing target is overwritten.
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The texts on screen, each with the kind of view that shows it. */
    private static void printTexts(View view, String indent) {
        // isShown() also checks the ancestors, so a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button" : "text";
            // The walk starts at the view itself and goes up to the root, so the outermost row
            // view decides the kind. For example, a Button inside a VideoItemView prints as "video
            // row".
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v instanceof GroupItemView) {
                    kind = "group row";
                } else if (v instanceof VideoItemView) {
                    kind = "video row";
                }
            }
            System.out.println(indent + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent, so the output is flat rather than nested.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** The 3D wall, which the engine stand-in keeps in memory and does not draw: its tiles by row. */
    private static void printWall(EntranceActivity activity) {
        // mRender is private to the activity, so it is read by reflection. The null checks that
        // follow cover a render with no context or controller yet.
        VideoRender render = ReflectionHelpers.getField(activity, "mRender");
        VideoRootController root = render.getVideoContext() != null ? render.getVideoContext().getRootController() : null;
        Viewer viewer = root != null ? root.getVideoViewer() : null;
        ExpandableListAdapter groups = activity.getExpandableLayoutController().getListView().getExpandableListAdapter();
        // The wall is printed only in landscape and only when the root controller has data.
        if (viewer == null || groups == null || root.isNodata()
                || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        System.out.println("  3D wall (not drawn by the engine stand-in):");
        // Row index list runs until its first item is missing. Item 0 is the title tile, labelled
        // by the adapter group with the same index; items from 1 are video tiles.
        for (int list = 0; viewer.getItemByIndex(list, 0) != null; list++) {
            StringBuilder row = new StringBuilder("    title tile: " + groups.getGroup(list));
            for (int i = 1; viewer.getItemByIndex(list, i) != null; i++) {
                Item item = viewer.getItemByIndex(list, i);
                // A tile counts as having a thumbnail when a texture is bound to its material
                // named "video".
                BGLObject tile = (BGLObject) item.mB3D;
                row.append(" | ").append(((VideoDataHelper.VideoData) item.mParam).mTitle)
                        .append(tile.getMaterialByName("video").getTexture() != null ? " (thumbnail)" : "");
            }
            System.out.println(row);
        }
    }

    /** The window drawn into a bitmap, with the shown dialogs drawn centred over it. */
    private static void screenshot(View decor, File png) throws Exception {
        // The bitmap matches the laid-out window size, and each dialog is drawn on top of it
        // afterwards.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                canvas.save();
                // Centres the dialog. For example, a 480x800 window and a 300x200 dialog give a
                // shift of (90, 300).
                canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                // Restoring undoes the shift, so the next dialog is centred from the origin again.
                canvas.restore();
            }
        }
        // Creates missing parent folders of the output path.
        if (png.getAbsoluteFile().getParentFile() != null) {
            png.getAbsoluteFile().getParentFile().mkdirs();
        }
        // The finally block closes the stream even if compress throws.
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
