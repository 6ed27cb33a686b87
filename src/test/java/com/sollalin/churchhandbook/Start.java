package com.sollalin.churchhandbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner, the host's part and no more (not a test; start.sh runs it): it launches the
 * launcher activity from the manifest under Robolectric and prints what is on its screen. Each line
 * on standard input is a person's action, after which the screen is printed again:
 * "tap TEXT" (a shown text or hint, a dialog button, a list choice, a menu item's title, or the
 * label beside a check box), "type HINT=TEXT",
 * "tab N", "back", "push KEY=VALUE;KEY=VALUE" (a push message's extras), "open notification" (the
 * latest one). Each start is a first start, as the stub server keeps nothing between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final PrintStream out = System.out;
    /** Background work waits for each turn, so an activity the app starts is up before the work it started goes on. */
    private final PausedExecutorService background = new PausedExecutorService();

    @Test
    public void run() throws Exception {
        System.setOut(new PrintStream(new FileOutputStream("target/app.log", true)));
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
            out.println("> " + line);
            act(line.trim());
            settle();
        }
    }

    private void act(String line) {
        Activity top = stack.peek().get();
        Dialog dialog = Host.dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        PopupWindow menu = menu();
        if (menu != null && (line.equals("back") || (line.startsWith("tap ") && Host.findAll(menu.getContentView(), arg).isEmpty()))) {
            // Back, or a tap outside the menu, closes it; the tap then reaches the screen.
            menu.dismiss();
            if (line.equals("back")) {
                return;
            }
        } else if (menu != null) {
            root = menu.getContentView();
        }
        if (line.startsWith("tap ")) {
            boolean tapped = false;
            for (int pass = 0; pass < 2; pass++) {
                for (View view : Host.findAll(root, arg)) {
                    tapped = tapped || tapClickable(view, pass == 1);
                }
            }
            MenuItem item = tapped ? null : menuItem(top.getWindow().getDecorView(), arg);
            if (tapped || choose(root, arg)) {
                return;
            } else if (item != null) {
                top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            } else {
                out.println("(nothing shown as \"" + arg + "\")");
            }
        } else if (line.startsWith("type ") && arg.contains("=")) {
            // Of the fields that share a hint, an empty one (showing the hint) goes first.
            View view = null;
            for (View field : Host.findAll(root, arg.substring(0, arg.indexOf('=')))) {
                if (field instanceof EditText && (view == null || ((EditText) field).length() == 0 && ((EditText) view).length() > 0)) {
                    view = field;
                }
            }
            if (view instanceof EditText) {
                ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
            }
        } else if (line.startsWith("tab ")) {
            // The tab's page at once: the slide animation that a screen would show is left out.
            android.support.v4.view.ViewPager pager = find(top.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
            if (find(top.getWindow().getDecorView(), TabLayout.class) != null) {
                pager.setCurrentItem(Integer.parseInt(arg) - 1, false);
            }
        } else if (line.startsWith("push ")) {
            // The push service's part: a message with its extras, handed to the app's GCMIntentService.
            Intent push = new Intent(GCMBaseIntentService.ACTION_MESSAGE).setClass(top, GCMIntentService.class);
            for (String pair : arg.split(";")) {
                push.putExtra(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
            top.startService(push);
        } else if (line.equals("open notification")) {
            android.app.NotificationManager manager = (android.app.NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
            java.util.List<android.app.Notification> shown = shadowOf(manager).getAllNotifications();
            if (!shown.isEmpty()) {
                top.startActivity(shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
            }
        } else if (line.equals("back")) {
            if (dialog != null && shadowOf(dialog).isCancelable()) {
                dialog.cancel();
            } else {
                top.onBackPressed();
            }
        }
    }

    /**
     * A label in a list row that shows a check box taps that box; a list row is tapped through its
     * list (a RecyclerView row by touch); anything else through itself or its clickable parent;
     * failing those (boxBeside), a label taps the check box beside it.
     */
    private boolean tapClickable(View view, boolean boxBeside) {
        View listRow = view;
        while (listRow.getParent() instanceof View && !(listRow.getParent() instanceof android.widget.AdapterView
                || listRow.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            listRow = (View) listRow.getParent();
        }
        View rowBox = view instanceof android.widget.Checkable || !(listRow.getParent() instanceof View) ? null : find(listRow, android.widget.CheckBox.class);
        if (rowBox != null) {
            Host.tap(rowBox);
            return true;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
            if (v.isClickable()) {
                Host.tap(v);
                return true;
            }
            if (v.getParent() instanceof android.support.v7.widget.RecyclerView) {
                Host.touch(v);
                return true;
            }
        }
        View row = view;
        for (int i = 0; boxBeside && i < 2 && row.getParent() instanceof View; i++) {
            row = (View) row.getParent();
            View box = find(row, android.widget.CheckBox.class);
            if (box != null) {
                Host.tap(box);
                return true;
            }
        }
        return false;
    }

    /** A choice from a shown drop-down list (Spinner). */
    private boolean choose(View view, String text) {
        if (view instanceof android.widget.Spinner && view.getVisibility() == View.VISIBLE) {
            android.widget.Spinner spinner = (android.widget.Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (choose(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private MenuItem menuItem(View root, String title) {
        Toolbar toolbar = find(root, Toolbar.class);
        for (int i = 0; toolbar != null && i < toolbar.getMenu().size(); i++) {
            if (title.contentEquals(toolbar.getMenu().getItem(i).getTitle())) {
                return toolbar.getMenu().getItem(i);
            }
        }
        return null;
    }

    /** The first shown view of that type. */
    private static <T> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void open(Intent intent) throws ClassNotFoundException {
        closeFinished();
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets background work finish, starts what the app asked for, closes what finished, and prints the screen. */
    private void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            Host.idle();
            Host.runStartedServices();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    open(next);
                } else {
                    out.println("(the app hands on: " + next.getAction() + " " + next.getExtras() + ")");
                }
            }
            background.runAll();
        }
        closeFinished();
        Host.idle();
        if (stack.isEmpty()) {
            out.println("(the app has closed)");
            return;
        }
        Activity top = stack.peek().get();
        out.println("==== " + top.getClass().getSimpleName() + " ====");
        out.print(Host.screen(top.getWindow().getDecorView()));
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            out.println("---- dialog ----");
            out.print(Host.screen(dialog.getWindow().getDecorView()));
        }
        PopupWindow menu = menu();
        if (menu != null) {
            out.println("---- menu ----");
            out.print(Host.screen(menu.getContentView()));
        }
        android.app.NotificationManager manager = (android.app.NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            out.println("(notification: " + n.extras.get(android.app.Notification.EXTRA_TITLE) + ": "
                    + n.extras.get(android.app.Notification.EXTRA_TEXT) + ")");
        }
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.println("(toast: " + toast + ")");
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    /** The open menu: the shown popup, unless it is a field's error. */
    private static PopupWindow menu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && !popup.getClass().getSimpleName().equals("ErrorPopup") ? popup : null;
    }

    /** Closes the finished activities on top, handing each one's result to the one below. */
    private void closeFinished() {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            int code = shadowOf(done.get()).getResultCode();
            Intent result = shadowOf(done.get()).getResultIntent();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(), code, result);
                if (!stack.peek().get().isFinishing()) {
                    stack.peek().start().resume();
                }
            }
        }
    }
}
