/*
 * Lists the current user's saved favorite places in a grid and lets the user delete a favorite or
 * open its details. The favorites are stored as one serialized ArrayList<LocationInfoDTO> in a
 * private file named after the "selectedUserID" preference plus "locationInfo.dat". onResume calls
 * initSetList, which reads that file into locationInfoLists and rebuilds the grid through
 * setGridView, so the list refreshes after returning from the add or detail screens. A delete is
 * first confirmed in a dialog. It then removes the entry and its photo files, rewrites the whole
 * file, and reloads the list the same way.
 */
package com.eltevia.bluelink_c.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.LocationInfoDTO;
import com.eltevia.bluelink_c.ui.favorites.adapter.FavoriteListGridAdapter;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FavoriteListActivity extends BaseActivity_CommonGNB {

    /**
     * In-memory copy of the stored list, in file order. The grid shows this list reversed, while
     * positions sent to the detail screen use this order.
     */
    private ArrayList<LocationInfoDTO> locationInfoLists = null;
    private boolean m_a_fileExist = false;
    LinearLayout noDataLayout;
    GridView gridView;
    FavoriteListGridAdapter gridAdapter;
    /**
     * Ensures the empty-state margin in onWindowFocusChanged is computed only once.
     */
    boolean marginPending = true;

    private void deleteList(FavoriteData item) {
        boolean existInList = false;
        if (item == null) {
            return;
        }

        // The directory is listed once, so only photo files that actually exist are passed to
        // deleteFile.
        String[] files = fileList();

        // Entries are matched by id, and only the first match is removed. Its up to three photos
        // are named user ID + id + slot + ".jpg"; for example, user "u7" and id 12 give
        // "u7121.jpg", "u7122.jpg" and "u7123.jpg".
        for (int i = 0; i < locationInfoLists.size(); i++) {
            if (locationInfoLists.get(i).getId() == item.getLocationInfo().getId()) {
                String deleteName1 = preferenceUtil.getPreference("selectedUserID") + locationInfoLists.get(i).getId() + "1.jpg";
                String deleteName2 = preferenceUtil.getPreference("selectedUserID") + locationInfoLists.get(i).getId() + "2.jpg";
                String deleteName3 = preferenceUtil.getPreference("selectedUserID") + locationInfoLists.get(i).getId() + "3.jpg";

                for (String file : files) {
                    if (file.equals(deleteName1)) {
                        logcat("image1 삭제함 : " + deleteName1);
                        deleteFile(deleteName1);
                    }
                    if (file.equals(deleteName2)) {
                        logcat("image2 삭제함 : " + deleteName2);
                        deleteFile(deleteName2);
                    }
                    if (file.equals(deleteName3)) {
                        logcat("image3 삭제함 : " + deleteName3);
                        deleteFile(deleteName3);
                    }
                }

                locationInfoLists.remove(i);
                existInList = true;
                break;
            }
        }

        // When no entry matches, the file is left untouched and no toast appears.
        if (!existInList) {
            return;
        }

        FileOutputStream fos = null; //파일 기반
        ObjectOutputStream out = null; //객체 쓰기 보조 스트림

        try {
            // MODE_PRIVATE replaces the file, so the whole remaining list is written again rather
            // than appended.
            fos = openFileOutput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);

            out.writeObject(locationInfoLists);

            fos.close();
            out.close();
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                fos.close();
                out.close();
            } catch (Exception e) {
            }
        }

        // Re-reads the file just written and builds a new adapter, so the grid matches what is on
        // disk.
        initSetList();
        toast(getString(R.string.FavoriteListActivity_DeleteFavorite));
    }

    private void setGridView() {

        ArrayList<FavoriteData> dataList = new ArrayList<>();

        // Iterates backwards to put the last stored entry first; stored [A, B, C] is shown as C,
        // B, A.
        for (int i = locationInfoLists.size() - 1; i >= 0; i--) {
            FavoriteData data = new FavoriteData();
            data.setLocationInfo(locationInfoLists.get(i));

            dataList.add(data);
        }

        // With no entries, the empty-state layout replaces the grid and app bar scrolling is
        // turned off.
        if (dataList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

            setAppbarScrollEnable(false);
        } else {
            setAppbarScrollEnable(true);

            gridView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.INVISIBLE);

            gridAdapter = new FavoriteListGridAdapter(mContext, dataList);
            gridView.setAdapter(gridAdapter);

            gridAdapter.setOnFavoriteListItemClickListener(new FavoriteListGridAdapter.OnFavoriteListItemClickListener() {
                @Override
                public void OnDeleteClick(FavoriteData item) {
                    Util.selectDialog(
                            mContext,
                            getString(R.string.DealerInfoListActivity_ConfirmDelete),
                            getString(R.string.Common_Cancel),
                            getString(R.string.Common_Confirm),
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteList(item);
                                }
                            });
                }

                @Override
                public void OnItemClick(FavoriteData item) {
                    Intent intent = new Intent(FavoriteListActivity.this, FavoriteDetailActivity.class);

                    // Converts the clicked item back into its index in locationInfoLists, which is
                    // file order, not display order. If no id matches, the index stays 0.
                    int position = 0;

                    for (int i = 0; i < locationInfoLists.size(); i++) {
                        if (locationInfoLists.get(i).getId() == item.getLocationInfo().getId()) {
                            position = i;
                            break;
                        }
                    }

                    intent.putExtra("sendPosition", position);

                    startActivity(intent);

                }
            });
        }
    }

    private void updateGridView() {
        // Fills the adapter's own list in place, so gridAdapter must already exist, which means
        // setGridView must have run. The adapter is then notified instead of being replaced.
        ArrayList<FavoriteData> dataList = gridAdapter.getDataList();

        dataList.clear();

        for (int i = locationInfoLists.size() - 1; i >= 0; i--) {
            FavoriteData data = new FavoriteData();
            data.setLocationInfo(locationInfoLists.get(i));
            dataList.add(data);
        }

        if (dataList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);

            setAppbarScrollEnable(false);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    public Bitmap byteArrayToBitmap(byte[] $byteArray) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray($byteArray, 0, $byteArray.length);

        return bitmap;
    }

    /**
     * Deserializes a single Java object from bytes. Any failure is printed and null is returned,
     * so callers must check for null before casting.
     */
    public Object byteToObject(byte[] data) {
        Object obj = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.FavoriteListActivity_Title));
        setAppbarScrollEnable(false);
        setCommonGNB_RightButton(getString(R.string.FavoriteListActivity_Add), R.drawable.selector_b_gr_03, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FavoriteAddActivity.class);
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.lin_FavoriteListActivity_NoData);
        gridView = (GridView) findViewById(R.id.gridView_FavoriteListActivity);
    }

    @Override
    public void initProcess() {

    }

    public void initSetList() {

        String[] mFiles = fileList();

        m_a_fileExist = false;

        // Existence is checked by scanning the listing for an exact name, so openFileInput is only
        // tried when the file is there. If it is absent, nothing is read and the list and grid
        // keep their current state.
        for (int a = 0; a < mFiles.length; a++) {
            if (mFiles[a].equals(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat")) {
                m_a_fileExist = true;
            }
        }

        if (m_a_fileExist) {
            FileInputStream fis = null; //파일 기반
            ObjectInputStream in = null; //객체 읽기 보조 스트림

            try {
                fis = openFileInput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat");
                in = new ObjectInputStream(fis);
                // An unchecked cast: the file must hold the ArrayList<LocationInfoDTO> written by
                // deleteList or by whatever screen adds favorites.
                locationInfoLists = (ArrayList<LocationInfoDTO>) in.readObject();
                fis.close();
                in.close();

                // The grid is built only after a successful read; any read or cast exception skips
                // it and is only printed.
                setGridView();
            } catch (Exception e) {
                System.out.println(e);
            } finally {
                try {
                    fis.close();
                    in.close();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here, rather than only in onCreate, picks up favorites added or changed on
        // other screens while this one was in the background.
        initSetList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {

            // View heights are zero until layout has run, so the empty-state position is computed
            // at the first window focus. With displayHeight 1920, an app bar of 400 and an
            // empty-state height of 300, the top margin is (1920 − 400) / 2 − 300 = 460.
            if (marginPending == true) {
                int appBarHeight = app_bar_scrolling.getHeight();
                int floatingHeight = noDataLayout.getHeight();
                int marginTop = ((displayHeight - appBarHeight) / 2) - floatingHeight;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
                params.topMargin = marginTop;
                noDataLayout.setLayoutParams(params);
                marginPending = false;
            }

        }
    }
}
