package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start (./run): boots the app in Robolectric from its launcher activity as a user opens it,
 * performs the steps of -Dsteps (";" between them): tap:&lt;id name, visible text or view class
 * name&gt;, drag:&lt;the same&gt;, scroll:&lt;id name&gt;, type:&lt;id name&gt;=&lt;text&gt;,
 * pick:&lt;file path&gt;, notify:&lt;key&gt;=&lt;value&gt;,..., back, wait:&lt;ms&gt;; then prints the
 * current activity and the visible texts and saves the screen as target/screen.png. Taps, drags and
 * scrolls are a finger's touches on the window. Activities the app starts are opened in turn and a
 * finished one hands its result back; intents to other apps are only printed, and pick answers the
 * last of them with a file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The media scanner answers with the file's uri, which the app can open, as the crop test's does.
@Config(shadows = CropActivityTest.Scanner.class)
public class AppRun {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    private Intent outside;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows access to the pictures when asked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the shared Pictures folder lies inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor(500);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
            } else if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("tap:")) {
                touch(find(step.substring(4)), 0.5f, 0.5f, 0.5f, 0.5f);
            } else if (step.startsWith("drag:")) {
                touch(find(step.substring(5)), 0.25f, 0.25f, 0.75f, 0.75f);
            } else if (step.startsWith("scroll:")) {
                View list = find(step.substring(7));
                for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
                    touch(list, 0.5f, 0.8f, 0.5f, 0.2f);
                    waitFor(300);
                }
            } else if (step.startsWith("pick:")) {
                Uri picked = Uri.fromFile(new File(step.substring(5)).getAbsoluteFile());
                shadowOf(top()).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(picked));
            } else if (step.startsWith("notify:")) {
                Intent notification = new Intent(app, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for (String extra : step.substring(7).split(",")) {
                    String[] parts = extra.split("=", 2);
                    notification.putExtra(parts[0], parts[1]);
                }
                open(notification);
            } else if (step.startsWith("type:")) {
                String[] parts = step.substring(5).split("=", 2);
                ((EditText) find(parts[0])).setText(parts[1]);
            } else {
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            waitFor(300);
        }
        print();
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        startIntents.push(intent);
    }

    /**
     * Lets the given time pass, both on the app's clock and for the network threads.
     */
    private void waitFor(long millis) throws Exception {
        for (long spent = 0; spent < millis; spent += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
    }

    private void follow() throws Exception {
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top().getPackageName())) {
                open(next);
            } else {
                System.out.println("Started outside the app: " + next + " " + next.getDataString() + " " + next.getExtras());
                outside = next;
            }
        }
        if (top().isFinishing() && stack.size() > 1) {
            Activity finished = top();
            int resultCode = shadowOf(finished).getResultCode();
            Intent resultData = shadowOf(finished).getResultIntent();
            stack.pop().pause().stop().destroy();
            Intent request = startIntents.pop();
            // A screen that a notification opened in its own task returns no result.
            if ((request.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                shadowOf(top()).receiveResult(request, resultCode, resultData);
            }
            stack.peek().resume();
        }
    }

    /**
     * A finger's touch: down on the view at the first point (fractions of its size), moving to the
     * second, up there. The view is first brought on screen, as the user would scroll to it; the
     * window then hands the touch to whatever lies under the finger.
     */
    private void touch(View view, float fromX, float fromY, float toX, float toY) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        int steps = fromX == toX && fromY == toY ? 0 : 10;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            float part = Math.min(i, steps) / (float) Math.max(steps, 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, downTime + 10L * i, action,
                    at[0] + view.getWidth() * (fromX + (toX - fromX) * part),
                    at[1] + view.getHeight() * (fromY + (toY - fromY) * part), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = findByText(root, name);
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("No view with id or text: " + name);
    }

    /**
     * The first shown view with that text, or of the class of that simple name (a view with neither
     * id nor text, such as the colour wheel).
     */
    private View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getClass().getSimpleName().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void print() throws Exception {
        View screen = top().getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Activity: " + top().getClass().getName());
        System.out.println("Texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialogView, dialogTexts);
            System.out.println("Dialog: " + dialogTexts);
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
