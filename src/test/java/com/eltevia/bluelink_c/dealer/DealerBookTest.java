/*
 * Tests the dealer book screen by driving it through its own views under Robolectric. The tests
 * add dealers through the add screen, open one to edit its phone, call it, swipe its row open to
 * delete it, check that the add screen refuses missing fields, and check that the search box
 * filters the list. Each child screen is taken with AppDriver.next from the screen that started it
 * and finishes on its own. Then back() pauses and resumes the kept list controller, and the list
 * shows the change. Rows are read from the RecyclerView's view holders, so a row must be laid out
 * before it is used.
 */
package com.eltevia.bluelink_c.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.dealer.DealerInfoListActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dealer book of the selected car, kept in the local database. */
@RunWith(RobolectricTestRunner.class)
public class DealerBookTest {

    /**
     * Kept so back() can pause and resume this same list instance after each child screen
     * finishes.
     */
    private ActivityController<DealerInfoListActivity> listController;
    private DealerInfoListActivity list;

    @Before
    public void openBook() {
        // The VIN the sign-in leaves for the selected car.
        PreferenceUtil.getInstance(AppDriver.app()).setPreference("selectedVin", "TESTVIN0000000001");
        // The selected VIN is written first so it is already in place when setup() creates, starts
        // and resumes the list.
        listController = Robolectric.buildActivity(DealerInfoListActivity.class).setup();
        list = listController.get();
        AppDriver.idle();
    }

    @Test
    public void addListEditCallAndSwipeDeleteADealer() {
        // The book holds no dealers when the test begins, so the no-data panel shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lin_DealerInfoList_NoData).getVisibility());

        addDealer("Dealer O'Brien", "01012345678");
        // The screen text is passed as the failure message so a failed match shows what was really
        // on screen; the name and phone are expected as neighbouring bracketed entries.
        assertTrue(AppDriver.screen(list), AppDriver.screen(list).contains("[Dealer O'Brien] [01012345678]"));

        // Open and edit it.
        row(0).findViewById(R.id.item_DealerInfoList).performClick();
        Activity detail = AppDriver.next(list);
        assertTrue(AppDriver.screen(detail).contains("[Dealer O'Brien]"));
        // The header's right button is pressed before typing, on the detail screen, so the phone
        // field can take the new number.
        detail.findViewById(R.id.btn_CommonGNB_Right).performClick();
        type(detail, R.id.edt_DealerInfoDetailActivity_PhoneNumber, "01099998888");
        detail.findViewById(R.id.btn_BottomButton).performClick();
        // Saving finishes the detail screen; back() then brings the list forward so the new number
        // appears in the row.
        assertTrue(detail.isFinishing());
        back();
        assertTrue(AppDriver.screen(list).contains("[Dealer O'Brien] [01099998888]"));

        // Call it.
        row(0).findViewById(R.id.btn_item_DealerInfoList_Call).performClick();
        // The call button only starts an intent, so the test reads it from the shadow instead of
        // any dialer.
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals("tel:01099998888", call.getDataString());

        // Swipe the row open, tap delete and confirm.
        swipeLeft(row(0).findViewById(R.id.swipeLayout_dealerInfo));
        // A negative left edge means the row's content slid left of its parent, which shows the
        // swipe left the row open.
        assertTrue(row(0).findViewById(R.id.item_DealerInfoList).getLeft() < 0);
        row(0).findViewById(R.id.btn_Item_DealerInfoList_delete).performClick();
        // The confirm dialog's right button deletes the dealer.
        AppDriver.dialog().findViewById(R.id.btn_DialogUtil_Right).performClick();
        // Time moves on before counting, so the delete has finished when the rows are counted.
        AppDriver.pass(1000);
        assertEquals(0, recycler().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lin_DealerInfoList_NoData).getVisibility());
    }

    @Test
    public void addRefusesMissingFieldsAndSearchFiltersByName() {
        list.findViewById(R.id.btn_CommonGNB_Right).performClick();
        Activity add = AppDriver.next(list);
        // Nothing is filled in, so the name prompt is expected first.
        add.findViewById(R.id.btn_BottomButton).performClick();
        assertTrue(AppDriver.screen(add).contains(add.getString(R.string.input_dealer_name)));
        // Each prompt is dismissed before the next tap.
        AppDriver.dialog().dismiss();
        type(add, R.id.edt_DealerInfoAddActivity_DealerName, "North");
        add.findViewById(R.id.btn_BottomButton).performClick();
        assertTrue(AppDriver.screen(add).contains(add.getString(R.string.input_dealer_phone_num)));
        // With a name but no phone, the add screen stays open and shows the phone prompt.
        assertTrue(!add.isFinishing());
        AppDriver.dialog().dismiss();
        // The add screen never finished itself, so it is finished here; back() then shows the list
        // still empty.
        add.finish();
        back();
        assertEquals(0, recycler().getAdapter().getItemCount());

        addDealer("North Motors", "111");
        addDealer("South Motors", "222");
        ((EditText) list.findViewById(R.id.edt_CollapseInnerView_Search)).setText("South");
        AppDriver.idle();
        assertEquals(1, recycler().getAdapter().getItemCount());
        assertTrue(AppDriver.screen(list).contains("[South Motors] [222]"));
        ((EditText) list.findViewById(R.id.edt_CollapseInnerView_Search)).setText("West");
        AppDriver.idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.lin_DealerInfoList_NoData).getVisibility());
    }

    /**
     * Runs the whole add flow; the finishing check proves both fields were accepted.
     */
    private void addDealer(String name, String phone) {
        list.findViewById(R.id.btn_CommonGNB_Right).performClick();
        Activity add = AppDriver.next(list);
        type(add, R.id.edt_DealerInfoAddActivity_DealerName, name);
        type(add, R.id.edt_DealerInfoAddActivity_PhoneNumber, phone);
        add.findViewById(R.id.btn_BottomButton).performClick();
        assertTrue(add.isFinishing());
        back();
    }

    /** The list comes back to the front, as Android resumes it once the screen above finishes. */
    private void back() {
        // Only pause and resume are needed to bring the list back to the front.
        listController.pause().resume();
        AppDriver.idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((CommonEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    private RecyclerView recycler() {
        return list.findViewById(R.id.rcl_DealerInfoList);
    }

    private View row(int position) {
        RecyclerView.ViewHolder holder = recycler().findViewHolderForAdapterPosition(position);
        // The holder is null when the position is not laid out, and the failure then names the
        // row.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** A finger drags the row from its right edge to the left and lets go. */
    private static void swipeLeft(View view) {
        // One timestamp is shared by all events, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The press starts 5 px inside the right edge at mid height.
        float x = view.getWidth() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 px each, 10 ms apart, carry the finger 300 px left within 100 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        // The finger lifts at the last move's x, 300 px left of the start, at 200 ms; a second
        // then passes so the row settles open.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 300, y, 0));
        AppDriver.pass(1000);
    }
}
