package com.privator.baileys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.RequestManager;
import com.privator.baileys.volley.ResponseCallback;
import com.privator.baileys.volley.ssl.ExtHttpClientStack;
import com.privator.baileys.volley.ssl.SslHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the tests and the start: the stand-in server, waiting for answers, screens. */
public class Screens {

    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    /**
     * Also gives the test a new request queue, as each start of the app has: Robolectric drops the
     * main looper's messages between tests, so an answer posted for the last test never finishes
     * its request, and Volley would hold back every later request to that address behind it. The
     * last test's requests are cancelled, so that none answers into this one.
     */
    public static void startServer() {
        try {
            server.StandInServer.start();
            RequestManager.httpsQueue.cancelAll(request -> true);
            RequestManager.httpsQueue.stop();
            RequestManager.httpsQueue = Volley.newRequestQueue(BaileysApplication.getContext(), new ExtHttpClientStack(
                    new SslHttpClient(BaileysApplication.getContext().getResources().openRawResource(R.raw.cjauto),
                            "KEYSTORE_PASSWORD", 8443)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Gives the app a request queue whose requests fail as with no network; startServer gives a working one back. */
    public static void offline() {
        RequestManager.httpsQueue.stop();
        RequestManager.httpsQueue = Volley.newRequestQueue(BaileysApplication.getContext(), (request, headers) -> {
            throw new IOException("offline");
        });
    }

    /** Idles the main looper, with short sleeps for Volley's threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the step that asks for a code, and returns the code of the SMS the stand-in server prints for it. */
    public static String smsCode(String mobile, Runnable ask) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Matcher sms = Pattern.compile("SMS to " + mobile + ": \\D*(\\d+)").matcher("");
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            ask.run();
            waitFor(() -> sms.reset(printed.toString(StandardCharsets.UTF_8)).find());
        } finally {
            System.setOut(out);
        }
        return sms.group(1);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the server's answer for waitFor; a failed request fails the test. */
    public static class Answer implements ResponseCallback {
        public JSONObject response;

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onFailure(VolleyError error) {
            throw new AssertionError(error);
        }
    }

    /** Logs the demo account in as LoginActivity does and saves the login. */
    public static User login(String mobile, String password) {
        startServer();
        Answer answer = new Answer();
        NetHelper.getInstance().userLogin(mobile, MD5.getMD5Str(password), answer);
        waitFor(() -> answer.response != null);
        User user;
        try {
            user = new User(answer.response.getJSONObject("data"));
        } catch (Exception e) {
            throw new AssertionError(answer.response.toString(), e);
        }
        LoginCache.saveLoginInfo(BaileysApplication.getContext(), user);
        BaileysApplication.getBaileysApplication().setUser(user);
        return user;
    }

    /** Loads the car as the main screen does first, which hands the saved login's ids to NetHelper. */
    public static void loadCar() {
        Answer answer = new Answer();
        NetHelper.getInstance().getCarInfoFromServer(answer);
        waitFor(() -> answer.response != null);
    }

    /** Starts the activity that the given one started last, if any. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts and hints of the shown text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                out.add(tv.getText().toString());
            } else if (tv.getHint() != null) {
                out.add(tv.getHint().toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
