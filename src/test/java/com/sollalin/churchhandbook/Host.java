package com.sollalin.churchhandbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import chbws.ChbServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the tests and the start runner: the stub server on this machine, starting
 * the activities and services the app asks for, taps with their ripples finished, and waiting for
 * background work.
 */
public class Host {

    /** Starts the stub ChbWS server once per JVM and points StaticVariables.URL at it. */
    public static void startServer() throws Exception {
        if (System.getProperty("chb.url") == null) {
            ChbServer server = ChbServer.start(0);
            System.setProperty("chb.url", "http://127.0.0.1:" + server.getPort() + "/ChbWS/ChbWS?wsdl");
        }
    }

    /**
     * A first start as a person goes through it: the launcher, the slides, the Register page
     * (hymn book "Catholic", or none), then SelectService. Returns SelectService, its list shown.
     */
    public static Activity register(String name, boolean wantHymns) throws Exception {
        startServer();
        launch(Home.class, null);
        Activity main = startNext();
        waitFor(() -> main.getDatabasePath("HymnBook.sqlite").exists());
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) {
            tap(find(root, "Next"));
        }
        fillIn(root, name, wantHymns);
        java.util.List<View> register = findAll(root, "Register");
        tap(register.get(register.size() - 1));
        waitFor(main::isFinishing);
        SelectService select = (SelectService) startNext();
        waitFor(() -> select.recyclerView.getAdapter() != null); // the services as a person sees them
        return select;
    }

    /** Fills in the Register page as a person does: name, email, denomination, gender, hymn book "Catholic" or none. */
    public static void fillIn(View root, String name, boolean wantHymns) {
        ((EditText) find(root, "Name")).setText(name);
        ((EditText) find(root, "Email")).setText(name.toLowerCase() + "@example.org");
        ((EditText) find(root, "Denomination")).setText("Methodist");
        tap(find(root, "Male"));
        if (wantHymns) {
            ((android.widget.Spinner) root.findViewById(R.id.sphymnType)).setSelection(1);
        } else {
            tap(find(root, "I don't want hymns"));
        }
        idle();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Runs the services the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends android.app.Service> cls =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** A tap: the click of the view or of its nearest clickable parent, then the end of the ripple that wraps it. */
    public static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        for (ViewParent p = view instanceof RippleView ? (ViewParent) view : view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof RippleView) {
                try {
                    Field f = RippleView.class.getDeclaredField("onCompletionListener");
                    f.setAccessible(true);
                    RippleView.OnRippleCompleteListener listener = (RippleView.OnRippleCompleteListener) f.get(p);
                    if (listener != null) {
                        listener.onComplete((RippleView) p);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
        }
        idle();
    }

    /** A finger's touch, down and up at the view's middle, for lists that watch touches (RecyclerItemClickListener). */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the shown view with that text, hint or description. */
    public static void tap(Activity activity, String text) {
        tap(find(root(activity), text));
    }

    public static void tapInDialog(String text) {
        tap(find(dialog().getWindow().getDecorView(), text));
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown lines that match, joined by ", ". */
    public static String seen(View view, String regex) {
        return java.util.Arrays.stream(screen(view).split("\n")).filter(line -> line.matches(regex))
                .collect(java.util.stream.Collectors.joining(", "));
    }

    public static String seen(Activity activity, String regex) {
        return seen(root(activity), regex);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and its results on the main thread run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The first shown view whose text, hint or (for an image) description is the given one. */
    public static View find(View root, String text) {
        java.util.List<View> found = findAll(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views whose text, hint or (for an image) description is the given one, in screen order. */
    public static java.util.List<View> findAll(View root, String text) {
        java.util.List<View> found = new java.util.ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            if (text.equals(tv.getText().toString()) || (tv.getHint() != null && text.equals(tv.getHint().toString()))) {
                found.add(root);
            }
        } else if (text.contentEquals(String.valueOf(root.getContentDescription()))) {
            found.add(root);
        }
        for (View child : shownChildren(root)) {
            found.addAll(findAll(child, text));
        }
        return found;
    }

    /** The children on screen: a pager shows only its current page. */
    private static java.util.List<View> shownChildren(View view) {
        java.util.List<View> children = new java.util.ArrayList<>();
        if (view instanceof android.support.v4.view.ViewPager) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
            Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            if (page instanceof android.support.v4.app.Fragment && ((android.support.v4.app.Fragment) page).getView() != null) {
                children.add(((android.support.v4.app.Fragment) page).getView());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return children;
    }

    /**
     * What a person sees: the shown texts, one a line; entry fields as [text|hint], a field's error
     * as (error: message), checkables with [x] or [ ], image buttons as (description).
     */
    public static String screen(View root) {
        StringBuilder out = new StringBuilder();
        screen(root, out);
        return out.toString();
    }

    private static void screen(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (view instanceof EditText) {
                text = "[" + (text.isEmpty() && tv.getHint() != null ? tv.getHint() : text) + "]";
            } else if (view instanceof Checkable) {
                text = (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (!text.trim().isEmpty()) {
                out.append(text.trim()).append('\n');
            }
            if (tv.getError() != null) {
                out.append("(error: ").append(tv.getError()).append(")\n");
            }
        }
        if (view instanceof android.widget.ImageView && view.isClickable() && view.getContentDescription() != null) {
            out.append('(').append(view.getContentDescription()).append(")\n");
        }
        for (View child : shownChildren(view)) {
            screen(child, out);
        }
    }
}
