package com.telterix.CheersApp.models;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.ui.activity.CA;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the web-page tests: mounted storage with room, a gallery (MediaStore images), a camera whose
 * shots are the test's picture, a logged-in user, and a page's calls into a WebView.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageTest.Lens.class)
public abstract class PageTest extends AppTest {
    protected Store.User user;

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        user = loggedIn("13800000081");
        // the app's statics outlive a test in this JVM, as they would not outlive the app's process
        WVA.loading = false;
        WVA.pickingImage = false;
        // photos are named by the second they are taken, which the test clock repeats
        File[] photos = new File(AppConfig.spcdDir).listFiles();
        for (int i = 0; photos != null && i < photos.length; i++) {
            photos[i].delete();
        }
    }

    @After
    public void forget() {
        APLike.isRefMain = false;
        APLike.realNameStatus = null;
    }

    /** The camera: a shot is the test's picture, once the focus is reported. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        public static byte[] picture;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** MediaStore's images: rows as inserted, their files opened through _data; the app's album can be deleted. */
    public static class Gallery extends ContentProvider {
        private final Map<String, ContentValues> rows = new HashMap<String, ContentValues>();
        private long last;

        private ContentValues row(Uri uri) {
            ContentValues row = rows.get(uri.getLastPathSegment());
            return row == null ? new ContentValues() : row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.put(String.valueOf(++last), new ContentValues(values));
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (rows.containsKey(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {row(uri).getAsString(projection[0])});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String path = row(uri).getAsString(MediaStore.Images.Media.DATA);
            if (path == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }

        /** One row, or the rows of the album the selection names. */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            rows.remove(uri.getLastPathSegment());
            rows.values().removeIf(v -> selection != null
                    && selection.contains("'" + v.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) + "'"));
            return before - rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A JPEG the camera's size (1280x960), the text in black across its middle. */
    protected static byte[] picture(String text) {
        Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 640, 505, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** Takes the picture in the CA screen the activity started, a second after the last, and hands CA's result back. */
    protected static void shoot(Activity from, byte[] picture) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowActivity screen = shadowOf(from);
        await(() -> screen.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        CA ca = Robolectric.buildActivity(CA.class, new Intent(started.intent)).setup().get();
        Lens.picture = picture;
        ca.findViewById(R.id.take_pic_btn).performClick();
        Camera camera = ReflectionHelpers.getField(ca.findViewById(R.id.pre_view), "camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        await(ca::isFinishing);
        screen.receiveResult(started.intent, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
    }

    protected static WebView web(Activity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    /** The page's confirm(message), as WebView hands it to the chrome client. */
    protected static JsResult confirm(WebView web, String message) {
        JsResult result = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://page", message, result);
        ShadowLooper.idleMainLooper();
        return result;
    }

    protected static JsResult alert(WebView web, String message) {
        JsResult result = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsAlert(web, "http://page", message, result);
        ShadowLooper.idleMainLooper();
        return result;
    }

    protected static JsPromptResult prompt(WebView web, String message, String value) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://page", message, value, result);
        return result;
    }

    /** Whether the page got OK: WebView passes on the first answer, so a cancel stands. */
    protected static boolean ok(JsResult result) {
        return !shadowOf(result).wasCancelled() && result.getResult();
    }

    /** The message of the dialog shown last. */
    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }
}
