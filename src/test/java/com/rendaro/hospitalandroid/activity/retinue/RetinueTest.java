/*
 * Covers the follow-up screens: the list of my doctors, finding a doctor and applying with photos,
 * scanning a doctor's QR code, and the chat thread with its header rows. MediaStoreProvider, an
 * in-memory SQLite table registered under MediaStore.AUTHORITY, plays the device's media store.
 * Album queries and camera capture targets therefore resolve to real files in the DCIM directory.
 * Setup logs in, fixes hospital 1 and mounts external storage before it registers the provider.
 * takePhoto answers a capture intent by writing a JPEG where the target row's _data points.
 * Assertions read the server store directly; relation finds an application by patient name and
 * doctor id.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.MultiPicSelectorActivity;
import com.rendaro.hospitalandroid.activity.PhotoSelectActivity;
import com.rendaro.hospitalandroid.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RetinueTest extends AppTestCase {

    /** the device's media store: one album of photos on its storage */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate with no file path, which SQLiteDatabase.create makes an in-memory
         * database, so every registration starts with an empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns carry MediaStore image column names: file path, display name, album id
            // and name, thumbnail and modification time.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, mini_thumb_magic TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null selection stays null, so the query has no WHERE clause and returns every row.
            // Any other selection is wrapped in parentheses as given.
            return db.query("images", projection, selection == null ? null : "(" + selection + ")", args, null, null, order);
        }

        /** the framework hands a file:// capture target to the media scanner, which answers with its content uri */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // The album id is the hash of the parent directory's path and the album name is that
            // directory's name. The test inserts its album photo the same way, so a camera shot in
            // DCIM joins the same album.
            ContentValues values = new ContentValues();
            values.put("_data", arg);
            values.put("bucket_id", String.valueOf(new java.io.File(arg).getParent().hashCode()));
            values.put("bucket_display_name", new java.io.File(arg).getParentFile().getName());
            android.os.Bundle out = new android.os.Bundle();
            // The content uri of the new row goes back under EXTRA_STREAM, and its last segment is
            // the row id.
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLite returns the new row id, or -1 if the insert fails, and that number becomes
            // the uri's last path segment.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The public DCIM directory, created in setup. It holds both the seeded album photo and every
     * camera shot.
     */
    private File dcim;

    @Before
    public void logInWithStorage() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        MyApplication.setHospitalID("1");
        MyApplication.setHospitalNAME("市第一人民医院");
        // Storage must be mounted before the public directory is asked for. The assertTrue stops
        // the test early if mkdirs left no directory. The provider is registered last, once DCIM
        // exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertTrue(dcim.isDirectory());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static void writePhoto(File file) throws Exception {
        // A solid 64x48 bitmap compressed to JPEG at quality 90 gives a real, decodable file,
        // which matters while invalid image data is disallowed.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** answers the photo dialog's camera: the device writes the shot where the app asked */
    private void takePhoto(android.app.Activity activity) throws Exception {
        // Dialog item 0 is the camera. The app must then start ACTION_IMAGE_CAPTURE for a result,
        // with a content uri as EXTRA_OUTPUT. That uri's last segment is the row id, so querying
        // _data by _id gives the path the shot must be written to. RESULT_OK is returned with no
        // data, so the app reads the shot from the target it chose.
        chooseInDialog(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor cursor = activity.getContentResolver().query(output, new String[]{"_data"}, "_id=?",
                new String[]{output.getLastPathSegment()}, null)) {
            assertTrue(cursor.moveToFirst());
            writePhoto(new File(cursor.getString(0)));
        }
        shadowOf(activity).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null);
    }

    private JsonObject relation(String patientName, String doctorId) {
        // A linear scan of the stored applications that returns the first one matching both the
        // patient name and the doctor id, or null.
        for (com.google.gson.JsonElement item : server.store.list("retinues")) {
            JsonObject relation = item.getAsJsonObject();
            if (str(relation, "patientName").equals(patientName) && str(relation, "doctorId").equals(doctorId)) {
                return relation;
            }
        }
        return null;
    }

    @Test
    public void myDoctorsOpenByStatusAndOnlyEndedOnesAreDeleted() {
        RetinueDoctorActivity mine = launch(RetinueDoctorActivity.class);
        // The list view is checked for existence before its rows are counted. Row 0 is relation
        // 700, still running, and opens its details. A long press on it is refused with a toast
        // saying deletion is only possible after the doctor stops the follow-up. Row 1 is 701,
        // already ended, and is deleted from the server after confirmation.
        waitFor("my doctors", () -> mine.findViewById(R.id.lv_retinuedoctor_list) != null && rows(list(mine, R.id.lv_retinuedoctor_list)) == 2);
        ListView list = list(mine, R.id.lv_retinuedoctor_list);
        clickRow(list, 0);
        assertEquals("700", started(RetinueDetailActivity.class).getStringExtra("recId"));
        longClickRow(list, 0);
        waitForToast("只有在医生停止随诊后才可删除！");
        longClickRow(list, 1);
        confirmDialog();
        waitFor("the ended relation deleted", () -> server.store.find("retinues", "recId", "701") == null);
    }

    @Test
    public void findADoctorAndApplyWithPhotosFromTheCameraAndTheAlbum() throws Exception {
        // Seeds one album photo directly, with the album id and name derived from DCIM exactly as
        // call derives them for camera shots.
        File albumPhoto = new File(dcim, "album1.jpg");
        writePhoto(albumPhoto);
        ContentValues values = new ContentValues();
        values.put("_data", albumPhoto.getPath());
        values.put("_display_name", "album1.jpg");
        values.put("bucket_id", String.valueOf(dcim.getPath().hashCode()));
        values.put("bucket_display_name", dcim.getName());
        values.put("date_modified", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // a photo straight in the storage root: its album has no name
        ContentValues rootPhoto = new ContentValues();
        rootPhoto.put("_data", new File(dcim.getParentFile(), "root.jpg").getPath());
        rootPhoto.put("bucket_id", String.valueOf(dcim.getParent().hashCode()));
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rootPhoto);

        Intent find = new Intent(RuntimeEnvironment.getApplication(), FindRetinueDoctorActivity.class).putExtra("hospitalId", "1");
        FindRetinueDoctorActivity doctors = launch(FindRetinueDoctorActivity.class, find);
        // Four doctors are listed. Row 2 is refused with the "doctor is busy" toast, and row 1
        // opens the application form for the default patient.
        waitFor("the doctors", () -> doctors.findViewById(R.id.lv_finddoctor_list) != null && rows(list(doctors, R.id.lv_finddoctor_list)) == 4);
        ListView list = list(doctors, R.id.lv_finddoctor_list);
        clickRow(list, 2);
        waitForToast("医生较忙，请改日再申请");
        clickRow(list, 1);
        ApplyForRenitueActivity apply = launch(ApplyForRenitueActivity.class, started(ApplyForRenitueActivity.class));
        assertEquals("张小明", text(apply, R.id.tv_applyforretinue_patientname));

        // The big add button opens the photo dialog. After one shot the grid holds two cells: the
        // photo and the add cell.
        click(apply, R.id.btn_applyforretinue_add_big);
        takePhoto(apply);
        GridView photoGrid = (GridView) apply.findViewById(R.id.layout_applyforretinue_grid);
        waitFor("the photo and the add cell", () -> photoGrid.getChildCount() == 2);
        // a shot deleted before it is sent decodes to nothing, as on a device: the upload is refused,
        // and nothing is applied for
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // hospitalAndroid_0.jpg is the target of this first shot. Moving it aside leaves the grid
        // pointing at a missing file.
        File shot = new File(dcim, "hospitalAndroid_0.jpg");
        File aside = new File(dcim, "aside.jpg");
        assertTrue(shot.renameTo(aside));
        click(apply, R.id.btn_applyforretinue_add_submit);
        waitForToast("请选择图片");
        // Putting the file back restores the shot for the real submit.
        assertTrue(aside.renameTo(shot));
        // checkedPerformClick fails unless the add cell's button can be clicked. Dialog item 1
        // then opens the album chooser.
        assertTrue(shadowOf((View) photoGrid.getChildAt(1).findViewById(R.id.btn_gridphotos_add)).checkedPerformClick());
        chooseInDialog(1);
        ShadowActivity.IntentForResult albumRequest = shadowOf(apply).getNextStartedActivityForResult();
        PhotoSelectActivity albums = launch(PhotoSelectActivity.class, albumRequest.intent);
        ListView albumList = (ListView) albums.findViewById(R.id.lv_activity_list);
        waitFor("the albums", () -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 2);
        // Two albums are listed, DCIM and the nameless storage-root album. The test does not rely
        // on their order: it takes the index whose mName is the DCIM directory's name.
        int dcimAlbum = dcim.getName().equals(((PhotoSelectActivity.LocalAlbumItem) albumList.getAdapter().getItem(0)).mName) ? 0 : 1;
        albumList.performItemClick(null, dcimAlbum, dcimAlbum);
        ShadowActivity.IntentForResult pickRequest = shadowOf(albums).getNextStartedActivityForResult();
        MultiPicSelectorActivity picker = launch(MultiPicSelectorActivity.class, pickRequest.intent);
        GridView grid = (GridView) picker.findViewById(R.id.grid_view_pics);
        // DCIM now holds 2 photos: album1.jpg and the camera shot, which joined the album through
        // call.
        waitFor("the album's photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(picker, R.id.ibtn_title_bar_home);
        // Each result is handed back by hand, from the picker to the album list and then to the
        // form, in the order the screens were started.
        shadowOf(albums).receiveResult(pickRequest.intent, shadowOf(picker).getResultCode(), null);
        shadowOf(apply).receiveResult(albumRequest.intent, shadowOf(albums).getResultCode(), null);
        // Two photos plus the add cell.
        assertEquals(2 + 1, photoGrid.getAdapter().getCount());

        click(apply, R.id.btn_applyforretinue_add_submit);
        waitForToast("申请已经提交，请等待医生审核");
        // The application is stored with status "2" and a comma-separated "image" field. Each of
        // its 2 URLs must serve a non-empty body from the server.
        JsonObject applied = relation("张小明", "101");
        assertEquals("2", str(applied, "status"));
        String[] images = str(applied, "image").split(",");
        assertEquals(2, images.length);
        for (String image : images) {
            try (InputStream in = new URL(image).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }

        // Picking the same doctor again now gives the "please wait for the specialist's review"
        // toast instead of opening the form.
        FindRetinueDoctorActivity again = launch(FindRetinueDoctorActivity.class, find);
        waitFor("the doctors", () -> again.findViewById(R.id.lv_finddoctor_list) != null && rows(list(again, R.id.lv_finddoctor_list)) == 4);
        clickRow(list(again, R.id.lv_finddoctor_list), 1);
        waitForToast("请耐心等待专家审核");
    }

    @Test
    public void scanningADoctorsCodeFindsHim() throws Exception {
        ScanQRcodeActivity scan = launch(ScanQRcodeActivity.class);
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // surfaceCreated is called on every callback registered with the fake holder. This lets
        // the activity open the camera that is then read from its mCamera field.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is laid out as YUV 4:2:0: a luma plane of width*height bytes, then
        // width*height/2 bytes of chroma left at 0. For a 640x480 preview that is 460800 bytes.
        // The code is a square of side height drawn in its left part, with set modules at 0 (dark)
        // and every other luma byte at 255.
        BitMatrix code = new QRCodeWriter().encode("DK101", BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding "DK101" finishes the scanner, and the started FindRetinueDoctorActivity carries
        // it as "doctorKey".
        waitFor("the decoded code", scan::isFinishing);
        Intent find = started(FindRetinueDoctorActivity.class);
        assertEquals("DK101", find.getStringExtra("doctorKey"));
        // a turned screen keeps one list, of the scanned doctor
        FindRetinueDoctorActivity doctors = Robolectric.buildActivity(FindRetinueDoctorActivity.class, find).setup().recreate().get();
        waitFor("the scanned doctor's rows", () -> doctors.findViewById(R.id.lv_finddoctor_list) != null
                && rows(list(doctors, R.id.lv_finddoctor_list)) == 2);
        assertEquals(1, ((ViewGroup) doctors.findViewById(R.id.fragment_activity_finddoctor)).getChildCount());
    }

    @Test
    public void chatSendsTextByButtonAndKeyboardAndPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetinueDetailActivity.class)
                .putExtra("recId", "700").putExtra("status", "3").putExtra("doctorImage", "");
        RetinueDetailActivity chat = launch(RetinueDetailActivity.class, intent);
        ListView thread = (ListView) chat.findViewById(R.id.lv_retinue_detail_list);
        // Relation 700 starts with 2 messages, and the header shows its diagnosis.
        waitFor("the thread", () -> rows(thread) == 2);
        assertEquals("高血压", text(chat, R.id.tv_retinue_detail_result));
        JsonArray answers = server.store.find("retinues", "recId", "700").getAsJsonArray("answers");

        type(chat, R.id.et_retinue_detail_sendtext, "今天血压135");
        click(chat, R.id.tv_retinue_detail_send);
        // The send button adds the text as message 3. The Enter key on the input sends it in the
        // same way, as message 4 (answer index 3).
        waitFor("the sent text", () -> rows(thread) == 3);
        EditText input = (EditText) chat.findViewById(R.id.et_retinue_detail_sendtext);
        input.setText("头不晕了");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the text sent by the keyboard", () -> rows(thread) == 4);
        assertEquals("头不晕了", str(answers.get(3).getAsJsonObject(), "content"));

        // a shot the camera did not save decodes to nothing, as on a device: the refused upload sends nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        click(chat, R.id.tv_retinue_detail_addbutton);
        chooseInDialog(0);
        ShadowActivity.IntentForResult unsaved = shadowOf(chat).getNextStartedActivityForResult();
        // RESULT_OK is returned without any file being written.
        shadowOf(chat).receiveResult(unsaved.intent, android.app.Activity.RESULT_OK, null);
        waitForToast("请选择图片");
        // Image data is allowed again before the real shot is taken.
        ShadowBitmapFactory.setAllowInvalidImageData(true);

        click(chat, R.id.tv_retinue_detail_addbutton);
        takePhoto(chat);
        waitFor("the sent photo", () -> rows(thread) == 5);
        // The photo arrives as message 5, its images URL under the server's /images/u path.
        assertTrue(str(answers.get(4).getAsJsonObject(), "images").startsWith(server.getBaseUrl() + "/images/u"));

        // Header rows: the result row opens record 300 in WebViewActivity, and the images row
        // opens RetinuePhotoActivity with 2 pages.
        click(chat, R.id.layout_retinue_detail_result);
        assertEquals("300", started(WebViewActivity.class).getStringExtra("id"));
        click(chat, R.id.layout_retinue_detail_images);
        RetinuePhotoActivity photos = launch(RetinuePhotoActivity.class, started(RetinuePhotoActivity.class));
        ViewPager pages = (ViewPager) photos.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        // Volley's image loader hands loaded images on 100 ms after they arrive
        waitFor("every page's photo", () -> {
            // Each poll moves the main looper on by 100 ms, so the loader's delayed delivery runs
            // before both pages are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pages.getChildCount() == 2 && shownPhoto(pages.getChildAt(0)) && shownPhoto(pages.getChildAt(1));
        });
    }

    private static boolean shownPhoto(View page) {
        // A page counts as shown when its ImageView has a drawable that was not created from the
        // ico_nanyisheng resource.
        Drawable shown = ((ImageView) page.findViewById(R.id.iv_netconsultphoto_photo)).getDrawable();
        return shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.ico_nanyisheng;
    }

    @Test
    public void headerRowsOfAFollowUpThatDidNotLoadOpenNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetinueDetailActivity.class)
                .putExtra("recId", "799").putExtra("status", "3");
        RetinueDetailActivity chat = launch(RetinueDetailActivity.class, intent);
        // Relation 799 is not in the store, so the server answers that the follow-up record does
        // not exist. Both header rows must then start nothing.
        waitFor("the refusal", () -> "随诊记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(chat, R.id.layout_retinue_detail_result);
        click(chat, R.id.layout_retinue_detail_images);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void endedFollowUpHidesTheSendBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetinueDetailActivity.class)
                .putExtra("recId", "701").putExtra("status", "5");
        RetinueDetailActivity chat = launch(RetinueDetailActivity.class, intent);
        assertTrue(!chat.findViewById(R.id.ll_retinue_detail_send).isShown() && chat.findViewById(R.id.tv_retinue_detail_finish).isShown());
    }
}
