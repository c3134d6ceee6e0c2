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
import java.util.function.Predicate;

/**
 * The start (./run): boots the app in Robolectric from its launcher activity as a user opens it,
 * performs the steps of -Dsteps (";" between them): tap:&lt;id name, visible text or view class
 * name&gt;[#n], drag:&lt;the same&gt;, scroll:&lt;id name&gt;, type:&lt;id name&gt;=&lt;text&gt;,
 * pick:&lt;file path&gt;, notify:&lt;key&gt;=&lt;value&gt;,..., back, wait:&lt;ms&gt;; then prints the
 * current activity and the visible texts and saves the screen as target/screen.png. Taps, drags and
 * scrolls are a finger's touches on the window, on the n-th (the first without #n), in the screen's
 * order, of the matching views that a finger can reach: not those under a screen shown on top.
 * Activities the app starts are opened in turn and a finished one hands its result back; intents to
 * other apps are only printed, and pick answers the last of them with a file.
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
                touch(find(step.substring(4), 0.5f, 0.5f), 0.5f, 0.5f, 0.5f, 0.5f);
            } else if (step.startsWith("drag:")) {
                touch(find(step.substring(5), 0.25f, 0.25f), 0.25f, 0.25f, 0.75f, 0.75f);
            } else if (step.startsWith("scroll:")) {
                View list = find(step.substring(7), 0.5f, 0.8f);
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
                ((EditText) find(parts[0], 0.5f, 0.5f)).setText(parts[1]);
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
                // A chooser's own extras show the wrapped intent's only as "has extras".
                Intent wrapped = next.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                System.out.println("Started outside the app: " + next + " " + next.getDataString() + " " + next.getExtras()
                        + (wrapped != null ? " " + wrapped.getExtras() : ""));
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

    /**
     * The n-th (name#n; the first without it) of the shown views with that id, text or class simple
     * name (a view with neither id nor text, such as the colour wheel) that a finger can reach at
     * (x, y), fractions of their size, in the screen's order: the shown dialog's first, then the
     * screen's.
     */
    private View find(String name, float x, float y) {
        int n = 1;
        if (name.matches(".+#\\d+")) {
            n = Integer.parseInt(name.substring(name.lastIndexOf('#') + 1));
            name = name.substring(0, name.lastIndexOf('#'));
        }
        String wanted = name;
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        Predicate<View> reachableMatch = view -> (id != 0 && view.getId() == id
                || view instanceof TextView && wanted.contentEquals(((TextView) view).getText())
                || view.getClass().getSimpleName().equals(wanted)) && reachable(view, x, y);
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), reachableMatch, found);
        }
        collect(top().getWindow().getDecorView(), reachableMatch, found);
        if (found.size() < n) {
            throw new IllegalArgumentException("No view #" + n + " with id, text or class a finger can reach: " + name);
        }
        return found.get(n - 1);
    }

    /**
     * Adds the shown views that the test accepts, in the screen's order.
     */
    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    /**
     * Whether a touch at (x, y) of the view's shown part (of the list that holds it, while it is
     * scrolled out of sight) goes to it, to what it holds or to what holds it, and not to a screen
     * shown over it.
     */
    private static boolean reachable(View view, float x, float y) {
        View shown = view;
        Rect rect = new Rect();
        while (!shown.getGlobalVisibleRect(rect) && shown.getParent() instanceof View) {
            shown = (View) shown.getParent();
        }
        View target = hit(view.getRootView(), rect.left + rect.width() * x, rect.top + rect.height() * y);
        return target == null || holds(shown, target) || holds(target, shown);
    }

    private static boolean holds(View outer, View inner) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view that the window hands a touch at (x, y), in the view's own coordinates, to: the topmost
     * shown child under it that takes it, else the view itself if it is clickable or has a touch
     * listener. (A view that only overrides onTouchEvent, such as the idle brush, may let it pass.)
     */
    private static View hit(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getX();
                float childY = y + group.getScrollY() - child.getY();
                if (child.getVisibility() == View.VISIBLE && childX >= 0 && childY >= 0
                        && childX < child.getWidth() && childY < child.getHeight()) {
                    View target = hit(child, childX, childY);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        boolean takes = view.isClickable() || view.isLongClickable() || shadowOf(view).getOnTouchListener() != null;
        return takes ? view : null;
    }

    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, view -> view instanceof TextView && ((TextView) view).getText().length() > 0, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private void print() throws Exception {
        View screen = top().getWindow().getDecorView();
        System.out.println("Activity: " + top().getClass().getName());
        System.out.println("Texts: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + texts(dialogView));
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
