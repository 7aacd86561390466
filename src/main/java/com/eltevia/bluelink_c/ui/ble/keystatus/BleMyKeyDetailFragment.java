/*
 * Shows one virtual key's validity period, creation time, device OS and model, and the permissions
 * of its policy as read-only checkboxes. onCreateView inflates the layout and parses the key from
 * the VirtualKeyJsonData argument with Gson. onActivityCreated then finds the views and calls
 * bindData, so the views exist before they are filled. With no key, only the no-data layout is
 * shown. With a key, the policy is fetched through KeystoneManager by the key's policyId, and its
 * permission positions become, on the UI thread, one disabled, checked box for each position
 * getPermission knows.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Permission;
import com.obteria.keystoneapi.models.Policy;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.HashSet;
import java.util.Set;

public class BleMyKeyDetailFragment extends Fragment {
    /**
     * Argument key under which the caller stores the key as a JSON string; BleMyKeysDetailActivity
     * writes the same literal.
     */
    public static final String VirtualKeyJsonData = "VirtualKeyJsonData";

    private Context context;
    private View view;

    private ScrollView keyDetailScrollView;
    private LinearLayout noDataLayout;
    private LinearLayout permissionLayout;
    private TextView startDateText;
    private TextView endDateText;
    private TextView registrationTimeText;
    private TextView osText;
    private TextView modelText;

    /**
     * Set in onCreateView. It stays null when there are no arguments, no string under the key, or
     * Gson returns null, and bindData then shows the no-data state.
     */
    private VirtualKey virtualKey;


    /**
     * Must run after onCreateView has set view, because every later method reads these fields.
     */
    private void initLayout() {
        keyDetailScrollView = view.findViewById(R.id.sv_key_detail);
        noDataLayout = view.findViewById(R.id.lin_no_data);
        permissionLayout = view.findViewById(R.id.lin_Permission);
        startDateText = view.findViewById(R.id.txt_BleKeySharingDetail_StartDate);
        endDateText = view.findViewById(R.id.txt_BleKeySharingDetail_EndDate);
        registrationTimeText = view.findViewById(R.id.tv_registration_time_1);
        osText = view.findViewById(R.id.tv_os);
        modelText = view.findViewById(R.id.tv_model);
    }

    private void bindData() {
        if (virtualKey != null) {
            noDataLayout.setVisibility(View.GONE);
            keyDetailScrollView.setVisibility(View.VISIBLE);
            // All three timestamps use one pattern: four-digit year, month and day joined by dots,
            // then hour and minute joined by a colon.
            String startDate = Util.getDateString(virtualKey.validationPeriod.startTimestamp, "yyyy.MM.dd HH:mm");
            String endDate = Util.getDateString(virtualKey.validationPeriod.endTimestamp, "yyyy.MM.dd HH:mm");
            startDateText.setText(startDate);
            endDateText.setText(endDate);
            String createdDate = Util.getDateString(virtualKey.createdDate, "yyyy.MM.dd HH:mm");
            registrationTimeText.setText(createdDate);
            // The device's properties map supplies the OS code under "os" and the model name under
            // "name".
            String os = virtualKey.device.properties.get("os");
            String model = virtualKey.device.properties.get("name");
            // Only an os value of A, in either case, shows Android; any other value, including
            // null, shows iOS.
            osText.setText("A".equalsIgnoreCase(os) ? "Android" : "iOS");
            modelText.setText(model);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            keyDetailScrollView.setVisibility(View.GONE);
        }
        // The policy request is asynchronous. bindPermissionOnView moves the view work onto the UI
        // thread with runOnUiThread, so the thread the callback arrives on does not matter.
        if (virtualKey != null) {
            KeystoneManager.getInstance(context).getPolicy(virtualKey.policyId, new KeystoneCallback<Policy>() {
                @Override
                public void Error(KeystoneException exception) {
                    // Errors are only logged. The permission list then stays empty while the dates
                    // and device rows remain visible.
                    Logger.v(BleGetSharedKeyDetailFragment.class.getSimpleName(), "Error() errorCode=" + exception.getErrorCode() + exception.getMessage());
                }

                @Override
                public void Success(Policy result) {
                    bindPermissionOnView(result.permissions);
                }
            });
        }
    }

    /**
     * Collects the action positions of all permissions into a set, so a position that appears
     * twice adds only one checkbox, then hands the set to getPermission.
     */
    private void bindPermissionOnView(Permission[] permissions) {
        Logger.v("BleGetSharedKeyDetailFragment", "permissions.length)=" + permissions.length);
        Set<Integer> position = new HashSet<>();
        // The screen may have been left before the policy arrived. Then nothing is added.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Covers a fragment detached between posting and running the task; getString and
                // getResources throw on a fragment that is not attached.
                if (!isAdded()) {
                    return;
                }
                for (Permission permission : permissions) {
                    position.add(permission.action.position);
                }
                getPermission(position);
            }
        });
    }

    /**
     * Builds one read-only row: checked and disabled so the permission is shown but cannot be
     * changed, padded 15dp on the left and 10dp top and bottom, with 16dp white text, and appended
     * at the end of permissionLayout.
     */
    private void createCheckBox(String permission) {
        CheckBox permissionCheckBox = new CheckBox(context);
        permissionCheckBox.setPadding(Util.dpToPx(15), Util.dpToPx(10), 0, Util.dpToPx(10));
        permissionCheckBox.setTextColor(getResources().getColor(R.color.color_ffffff));
        permissionCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        permissionCheckBox.setButtonDrawable(R.drawable.chk_ble_key_share);

        permissionCheckBox.setText(permission);
        permissionCheckBox.setChecked(true);
        permissionCheckBox.setEnabled(false);
        permissionLayout.addView(permissionCheckBox);
    }

    /**
     * Boxes are added in the order written here, not in numeric order: for the set {1, 5} the box
     * for 5 comes first, then the box for 1. Positions not listed, such as 2, add nothing, and an
     * empty set leaves the layout empty.
     */
    private void getPermission(Set<Integer> permissions) {
        if (permissions.contains(5)) {
            createCheckBox(getString(R.string.permission_active_engine_startstop));
        }
        if (permissions.contains(6)) {
            createCheckBox(getString(R.string.permission_keyless_engine_start));
        }
        if (permissions.contains(1)) {
            createCheckBox(getString(R.string.permission_door_control));
        }
        if (permissions.contains(7)) {
            createCheckBox(getString(R.string.permission_remote_horn_and_light));
        }
        if (permissions.contains(8)) {
            createCheckBox(getString(R.string.permission_remote_light));
        }
        if (permissions.contains(9)) {
            createCheckBox(getString(R.string.permission_trunk_control));
        }
        if (permissions.contains(11)) {
            createCheckBox(getString(R.string.permission_window_control));
        }
        if (permissions.contains(12)) {
            createCheckBox(getString(R.string.permission_sunroof_control));
        }
        if (permissions.contains(14)) {
            createCheckBox(getString(R.string.permission_psd_control));
        }
    }

    /**
     * Runs after onCreateView, so view is already inflated when initLayout looks up its children.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLayout();
        bindData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_ble_mykey_detail, container, false);
        // The hosting activity serves as context for the checkboxes and for
        // KeystoneManager.getInstance.
        context = getActivity();

        Bundle bundle = getArguments();

        if (bundle != null) {
            String data = bundle.getString(VirtualKeyJsonData);

            if (data != null) {
                virtualKey = new Gson().fromJson(data, VirtualKey.class);
                if (virtualKey != null) {
                    Logger.v("BleMyKeyDetailFragment", "mVirtualKey=" + data);
                }
            }
        }

        return view;
    }
}
