/*
 * Tests favourite places under Robolectric, from the list reached by a main-screen bottom button
 * after sign-in. build() starts the activity a screen asked for and keeps its controller. back()
 * resumes the list after a child screen finishes. The location fix is fixed through LocationClient
 * and cleared after each test. Camera and gallery picks are acted out by writing a small JPEG and
 * feeding the result back with receiveResult. Markers are read from the map overlays, and the
 * tests check that no .jpg file is left in the app's files once the place or photo is removed.
 */
package com.eltevia.bluelink_c.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordTransform;
import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.favorites.FavoriteDetailPhotoActivity;
import com.eltevia.bluelink_c.ui.favorites.FavoriteListActivity;
import com.eltevia.bluelink_c.ui.location.MapViewActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Saved places of the signed-in user: add with a photo, list, show, edit, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Kept so back() can pause and resume this same list instance.
     */
    private ActivityController<FavoriteListActivity> listController;
    private FavoriteListActivity list;

    @SuppressWarnings("unchecked")
    @Before
    public void openList() {
        // Favourites is a bottom button of a first-generation car's main screen (first4's c-2003).
        MainActivity main = AppDriver.toMainOnlyCar("first4@example.com", "Start246");
        AppDriver.tap(main, R.id.lin_MainActivity_BottomButton_2);
        // The bottom button only asks for the list; build() starts it and returns a wildcard
        // controller, hence the unchecked cast.
        listController = (ActivityController<FavoriteListActivity>) build(main);
        list = listController.get();
    }

    @After
    public void clearLocation() {
        // Clears the fix so the next test begins without a location, which the refusal test
        // depends on.
        LocationClient.clearFixedLocation();
    }

    @Test
    public void addWithCameraPhotoThenShowMapEditShareAndDelete() throws IOException {
        LocationClient.setFixedLocation(39.9087, 116.3975, 50);
        // The expected marker is the fixed fix converted from WGS-84 to GCJ-02 and then to BD-09,
        // the coordinates the map shows.
        LatLng here = CoordTransform.gcj02ToBd09(CoordTransform.wgs84ToGcj02(new LatLng(39.9087, 116.3975)));

        Activity add = openAdd();
        // Positions are compared within 1e-6 degrees.
        assertEquals(here.latitude, marker(add, R.id.map_PoiMapView).latitude, 1e-6);
        add.findViewById(R.id.img_FavoriteAddActivity_Image1).performClick();
        AppDriver.dialog().findViewById(R.id.btn_CustomDialog_Camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes its shot where the app asked (the provider's "external" root).
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path starts with "/external/"; the rest is taken relative to external
        // storage, where the shot is written.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())));
        // The camera's result carries no data; the written file is the photo.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        type(add, R.id.edt_FavoriteAddActivity_PlaceName, "Home");
        type(add, R.id.edt_FavoriteAddActivity_PhoneNumber, "01055556666");
        add.findViewById(R.id.btn_BottomButton).performClick();
        assertTrue(add.isFinishing());
        back();
        assertTrue(AppDriver.screen(list), AppDriver.screen(list).contains("[Home] [01055556666]"));

        // Detail: name, phone, the photo and the place on the map.
        gridItem(0).performClick();
        // The detail screen is started through build() so its controller can destroy it later.
        ActivityController<? extends Activity> detailController = build(list);
        Activity detail = detailController.get();
        assertTrue(AppDriver.screen(detail).contains("[Home]"));
        assertTrue(AppDriver.screen(detail).contains("[01055556666]"));
        ViewPager pager = detail.findViewById(R.id.viewPager_FavoriteDetailActivity);
        // One saved photo gives one pager page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(here.latitude, marker(detail, R.id.map_PoiTagDetailMapView).latitude, 1e-6);

        pager.findViewById(R.id.img_ItemFavoriteDetail_ViewPager).performClick();
        Activity photo = AppDriver.next(detail);
        assertTrue(photo instanceof FavoriteDetailPhotoActivity);
        // A photo opened from the detail screen offers no delete.
        assertEquals(View.GONE, photo.findViewById(R.id.lin_FavoriteDetailPhotoActivity_Delete).getVisibility());

        detail.findViewById(R.id.lin_FavoriteDetailActivity_Map).performClick();
        Activity map = AppDriver.next(detail);
        assertTrue(map instanceof MapViewActivity);
        assertEquals(here.longitude, marker(map, R.id.map_PoiTagDetailMapViewPage).longitude, 1e-6);

        detail.findViewById(R.id.lin_FavoriteDetailActivity_Share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Home"));
        // The longitude is cut to six decimals by (int)(lon × 1e6) / 1e6; for example, 116.4039871
        // gives 116403987 and then 116.403987.
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("center=" + (int) (here.longitude * 1e6) / 1e6 + ","));

        // Edit the name; the detail screen reloads on the OK result.
        detail.findViewById(R.id.lin_FavoriteDetailActivity_Modify).performClick();
        // The request is peeked, not taken, so its intent is still at hand to deliver the edit's
        // result afterwards.
        ShadowActivity.IntentForResult editRequest = shadowOf(detail).peekNextStartedActivityForResult();
        Activity edit = AppDriver.next(detail);
        assertTrue(AppDriver.screen(edit).contains("[Home]"));
        type(edit, R.id.edt_FavoriteAddActivity_PlaceName, "Office");
        edit.findViewById(R.id.btn_BottomButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The OK result is handed to the detail screen by hand; the wait then sees the new name
        // after the reload.
        shadowOf(detail).receiveResult(editRequest.intent, Activity.RESULT_OK, null);
        assertTrue(AppDriver.await(() -> AppDriver.screen(detail).contains("[Office]")));
        // The detail screen is torn down before the list comes back.
        detailController.pause().stop().destroy();

        // Delete it from the list, with its photo.
        back();
        assertTrue(AppDriver.screen(list).contains("[Office] [01055556666]"));
        gridItem(0).findViewById(R.id.btn_Item_FavoriteList_Delete).performClick();
        AppDriver.dialog().findViewById(R.id.btn_DialogUtil_Right).performClick();
        // Deleting the only place shows the no-data panel and also removes its photo file.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lin_FavoriteListActivity_NoData).getVisibility());
        assertTrue(Arrays.stream(list.fileList()).noneMatch(f -> f.endsWith(".jpg")));
    }

    @Test
    public void addRefusesNoNameAndNoLocationAndDropsADeletedGalleryPhoto() throws IOException {
        // No fix yet: the place cannot be saved.
        Activity add = openAdd();
        // A first tap with no name gives the empty-name prompt.
        add.findViewById(R.id.btn_BottomButton).performClick();
        assertTrue(AppDriver.screen(add).contains(add.getString(R.string.poi_empty_name_field)));
        AppDriver.dialog().dismiss();
        type(add, R.id.edt_FavoriteAddActivity_PlaceName, "Lake");
        add.findViewById(R.id.btn_BottomButton).performClick();
        // With a name but still no fix, the location prompt shows and the screen stays open.
        assertTrue(AppDriver.screen(add).contains(add.getString(R.string.gps_disable_noti_04)));
        assertFalse(add.isFinishing());
        AppDriver.dialog().dismiss();

        // A gallery photo, viewed and deleted again before saving.
        add.findViewById(R.id.img_FavoriteAddActivity_Image2).performClick();
        AppDriver.dialog().findViewById(R.id.btn_CustomDialog_Gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(AppDriver.app().getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The gallery result carries the file Uri of the picked picture.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView slot = add.findViewById(R.id.img_FavoriteAddActivity_Image2);
        assertTrue(bitmap(slot) != null);
        slot.performClick();
        ShadowActivity.IntentForResult view = shadowOf(add).peekNextStartedActivityForResult();
        Activity photo = AppDriver.next(add);
        photo.findViewById(R.id.lin_FavoriteDetailPhotoActivity_Delete).performClick();
        // The photo screen's own result code and intent are passed back, as Android would do; the
        // slot is then empty.
        shadowOf(add).receiveResult(view.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertNull(bitmap(slot));

        // The fix is set late, and ten seconds pass so the add screen has it before saving.
        LocationClient.setFixedLocation(31.2304, 121.4737, 10);
        AppDriver.pass(10_000);
        add.findViewById(R.id.btn_BottomButton).performClick();
        assertTrue(add.isFinishing());
        back();
        assertTrue(AppDriver.screen(list).contains("[Lake]"));
        // The dropped gallery photo leaves no .jpg behind in the saved place.
        assertTrue(Arrays.stream(list.fileList()).noneMatch(f -> f.endsWith(".jpg")));
    }

    private Activity openAdd() {
        list.findViewById(R.id.btn_CommonGNB_Right).performClick();
        return AppDriver.next(list);
    }

    /** Starts what {@code from} asked for, keeping its controller to finish it later. */
    private static ActivityController<? extends Activity> build(Activity from) {
        // Takes the next intent the screen started; it must name a component class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            AppDriver.idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list comes back to the front, as Android resumes it once the screen above finishes. */
    private void back() {
        listController.pause().resume();
        AppDriver.idle();
    }

    private View gridItem(int position) {
        GridView grid = list.findViewById(R.id.gridView_FavoriteListActivity);
        // A fresh row view is built from the adapter with no view to reuse, so the row need not be
        // laid out in the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static LatLng marker(Activity activity, int mapId) {
        MapView map = activity.findViewById(mapId);
        // Exactly one overlay, the place's marker, must be on the map.
        assertEquals(1, map.getMap().getOverlays().size());
        return ((Marker) map.getMap().getOverlays().get(0)).getPosition();
    }

    private static android.graphics.Bitmap bitmap(ImageView view) {
        // Returns null when the view has no drawable; otherwise the drawable is taken as a
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void type(Activity activity, int id, String text) {
        ((CommonEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    private static void writeJpeg(File file) throws IOException {
        // The parent folders may not exist yet, so they are made first; the picture is a blank
        // 40×30 RGB image.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
