/*
 * Tests the app's reusable views and helpers one at a time against a bare Robolectric Activity:
 * the general and version dialogs, the measuring-time and scan-result adapters, the ECG drawing
 * view, the location check and the text form of the data records. Callbacks append labelled
 * strings to calls, so each test checks both which callbacks ran and in what order. Private
 * ECGView fields are read by reflection to inspect the sample queue and the stored samples. The
 * ECG test runs with native graphics so that drawn pixels can be read back.
 */
package com.telnolor.prsadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.telnolor.prsadapter.adapter.MeasuringTimeAdapter;
import com.telnolor.prsadapter.adapter.ScanResultAdapter;
import com.telnolor.prsadapter.component.GeneralDialog;
import com.telnolor.prsadapter.component.VersionDialog;
import com.telnolor.prsadapter.controller.PermissionController;
import com.telnolor.prsadapter.ecgview.ECGView;
import com.telnolor.prsadapter.ecgview.ECGView_;
import com.telnolor.prsadapter.resource.EcgDiseaseResult;
import com.telnolor.prsadapter.resource.HeartRateData;
import com.telnolor.prsadapter.resource.MeasuringTime;
import com.telnolor.prsadapter.resource.SmoothedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * A plain Activity with no layout of its own is enough to host the dialogs and views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void generalDialogButtonsDismissThenCallBack() {
        GeneralDialog dialog = new GeneralDialog.Builder(activity)
                .setTitle("标题").setContentText("内容").setContentTextCenter()
                .setBtnOk("确认", v -> calls.add("ok " + ShadowDialog.getLatestDialog().isShowing()))
                .setBtnCancel("取消", v -> calls.add("cancel")).create();
        dialog.show();
        assertEquals("标题", text(dialog, R.id.gcd_title));
        assertEquals("内容", text(dialog, R.id.gcd_text_content));
        // setContentTextCenter sets the content view's layout gravity, which is what is checked
        // here.
        assertEquals(Gravity.CENTER, ((LinearLayout.LayoutParams) dialog.findViewById(R.id.gcd_text_content).getLayoutParams()).gravity);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("ok false"), calls);
        // The dialog is shown again because the ok click dismissed it.
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("ok false", "cancel"), calls);
    }

    @Test
    public void generalDialogListRowClickDismissesAndCallsBack() {
        MeasuringTimeAdapter adapter = new MeasuringTimeAdapter();
        adapter.initItems();
        GeneralDialog dialog = new GeneralDialog.Builder(activity)
                .setContentList(adapter, (parent, view, position, id) -> calls.add("row " + position)).create();
        dialog.show();
        ListView list = dialog.findViewById(R.id.gcd_list_content);
        // Position 2 is the third preset; a row click both dismisses the dialog and passes that
        // position on.
        shadowOf(list).performItemClick(2);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("row 2"), calls);
    }

    @Test
    public void radioGridHighlightsOneChoiceAndEnablesConfirm() {
        MeasuringTimeAdapter adapter = new MeasuringTimeAdapter();
        adapter.initItems();
        Map<String, Object> parameter = new HashMap<>();
        // columnCount sets the grid's column count and okTextStr the confirm button's text, and
        // both are checked after show.
        parameter.put("columnCount", 3);
        parameter.put("okTextStr", "开始");
        GeneralDialog dialog = new GeneralDialog.Builder(activity, true)
                .setTitle("监测时长")
                .setRadioGroup(adapter, parameter, (parent, view, position, id) -> calls.add("pick " + position),
                        v -> calls.add("confirm")).create();
        dialog.show();
        GridView grid = dialog.findViewById(R.id.gcd_grid_content_main);
        Button confirm = dialog.findViewById(R.id.gcd_grid_bt_confirm);
        // populateItems creates the grid's child views so items can be clicked and their
        // backgrounds read.
        shadowOf(grid).populateItems();
        assertEquals(3, grid.getNumColumns());
        assertEquals("开始", confirm.getText().toString());
        // Confirm stays disabled until a choice is made, and in this layout the foot panel is
        // hidden.
        assertFalse(confirm.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.gcd_foot_panel).getVisibility());

        shadowOf(grid).performItemClick(1);
        // Picking 1 and then 4 leaves only row 4 highlighted: a new choice gives the earlier row
        // the inactive drawable again.
        shadowOf(grid).performItemClick(4);
        assertTrue(confirm.isEnabled());
        assertEquals(R.drawable.radio_btn_active_8e4cae, shadowOf(grid.getChildAt(4).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.radio_btn_unactive, shadowOf(grid.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.C_8E4CAE), ((TextView) grid.getChildAt(4).findViewById(R.id.item_text)).getCurrentTextColor());
        // Confirm dismisses the dialog and runs its listener, which logs after the two pick
        // callbacks.
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("pick 1", "pick 4", "confirm"), calls);

        dialog.show();
        // This radio layout shows a close button, which dismisses without calling either listener.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_close).getVisibility());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        // more choices than the dialog shows: the grid holds children for the visible rows only
        List<MeasuringTime> many = new ArrayList<>();
        for (int i = 1; i <= 60; i++) {
            // Durations are minutes in milliseconds: i = 5 gives 5 * 60 * 1000 = 300000.
            many.add(new MeasuringTime(i + "分钟", i * 60 * 1000));
        }
        adapter.initItems(many);
        dialog = new GeneralDialog.Builder(activity, true).setTitle("监测时长")
                .setRadioGroup(adapter, parameter, (parent, view, position, id) -> calls.add("pick " + position),
                        v -> calls.add("confirm")).create();
        dialog.show();
        // Draining the looper lets the grid lay out, so only the rows that fit become children.
        shadowOf(Looper.getMainLooper()).idle();
        grid = dialog.findViewById(R.id.gcd_grid_content_main);
        assertTrue(grid.getChildCount() < 60);
        shadowOf(grid).performItemClick(0);
        // Highlighting goes through the visible children: clicking position 0 restyles child 0,
        // the top row of the unscrolled grid.
        assertEquals(R.drawable.radio_btn_active_8e4cae, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void versionDialogButtonsDismissThenCallBack() {
        VersionDialog dialog = new VersionDialog.Builder(activity).setTitle("新版本").setContentText("1.1.15")
                .setBtnOk("知道了", v -> calls.add("got it")).setBtnClose(v -> calls.add("close")).create();
        dialog.show();
        assertEquals("新版本", text(dialog, R.id.version_title));
        assertEquals("1.1.15", text(dialog, R.id.version_content));
        dialog.findViewById(R.id.btn_got_it).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("got it", "close"), calls);
    }

    @Test
    public void measuringTimesAreSixDistinctRows() {
        MeasuringTimeAdapter adapter = new MeasuringTimeAdapter();
        adapter.initItems();
        adapter.addItem(new MeasuringTime("5分钟", 1));
        // A second row labelled 5分钟 with a different duration is not added, and the preset keeps
        // its 5-minute duration, as getItem(1) shows below.
        assertEquals(6, adapter.getCount());
        adapter.initItems();
        // Calling initItems again replaces the rows, so the count stays at 6 instead of doubling.
        assertEquals(6, adapter.getCount());
        assertEquals(5 * 60 * 1000, adapter.getItem(1).getDuration());
        // Index 5 is the last preset, 48 * 60 * 60 * 1000 = 172800000 ms.
        assertEquals(48 * 60 * 60 * 1000, adapter.getItem(5).getDuration());
        GridView parent = new GridView(activity);
        // With a null convertView, getView inflates a new row showing the preset's label.
        assertEquals("1分钟", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.item_text)).getText().toString());
        assertEquals("48小时", ((TextView) adapter.getView(5, null, parent).findViewById(R.id.item_text)).getText().toString());
    }

    /**
     * Builds a scan result of type 2, the type scanReportsPatchesOnly expects for a patch.
     */
    private static ChScanResult patch(String mac, String pid, int rssi) {
        ChScanResult result = new ChScanResult();
        result.mac = mac;
        result.pid = pid;
        result.rssi = rssi;
        result.type = 2;
        return result;
    }

    @Test
    public void scanResultsOneRowPerMacNewestOnTop() {
        ScanResultAdapter adapter = new ScanResultAdapter();
        ChScanResult first = patch("00:00:00:00:00:01", "1001", -70);
        adapter.onScanResult(first);
        adapter.onScanResult(patch("00:00:00:00:00:02", "1002", -60));
        // A second result for mac ...01 updates its existing row in place: the count stays 2, the
        // original object keeps its place below the later mac 1002 and takes the new RSSI -40.
        adapter.onScanResult(patch("00:00:00:00:00:01", "1001", -40));
        assertEquals(2, adapter.getCount());
        assertEquals("1002", adapter.getItem(0).pid);
        assertEquals(first, adapter.getItem(1));
        assertEquals(-40, first.rssi);
        TextView row = adapter.getView(1, null, new ListView(activity)).findViewById(R.id.item_text);
        // Rows show the pid after a fixed label prefix.
        assertEquals("设备号：1001", row.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ecgViewDrawsQueuedSamplesOnlyWhileStarted() throws Exception {
        ECGView view = ECGView_.build(activity);
        // Laying the view out at 400 by 600 gives it a size without a window, which puts the
        // centre line at y = 300.
        view.layout(0, 0, 400, 600);
        int[] high = new int[20];
        Arrays.fill(high, 500);
        // This batch is set before start and is not drawn; only the batch set between start and
        // stop reaches the bitmap.
        view.setData(high);
        view.start();
        view.setData(high);
        // 3.5 s of real time lets the view's own timer move the queued samples into the drawn
        // data.
        Thread.sleep(3500);
        view.stop();
        view.setData(high);
        Field queue = ECGView.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // An empty queue after stop shows that the samples set after stop were not queued.
        assertTrue(((Collection<?>) queue.get(view)).isEmpty());
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = activity.getColor(R.color.red_line);
        // 500 lies 150 px above the centre line; samples padded with 0 follow on the centre line
        assertEquals(red, bitmap.getPixel(5, 150));
        // At 0.625 px per sample the 20 drawn samples span 12.5 px, so x = 5 is on the 500 level
        // and x = 18 is already past it.
        assertNotEquals(red, bitmap.getPixel(18, 150));
        assertEquals(red, bitmap.getPixel(30, 300));
        assertEquals(activity.getColor(R.color.C_FFEFEF), bitmap.getPixel(30, 160));

        // on screen the timer keeps going and keeps only the samples that fit
        ECGView shown = ECGView_.build(activity);
        // Attached to a window, the view gets its real width, and that width fixes how many
        // samples it keeps.
        activity.setContentView(shown);
        shadowOf(Looper.getMainLooper()).idle();
        Field delay = ECGView.class.getDeclaredField("startDrawDelay");
        delay.setAccessible(true);
        // Setting startDrawDelay to zero by reflection makes drawing start at once, inside the
        // two-second wait.
        delay.set(shown, 0L);
        shown.start();
        Thread.sleep(2000);
        shown.stop();
        Field dataSource = ECGView.class.getDeclaredField("data_source");
        dataSource.setAccessible(true);
        // With no samples fed, the buffer still fills to exactly width / 0.625 entries; a 400 px
        // width, for example, holds 640.
        assertEquals((int) (shown.getWidth() / 0.625f), ((List<?>) dataSource.get(shown)).size());
    }

    @Test
    public void locationCountsAsOnWithEitherProviderAndOpensSettings() {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(PermissionController.isLocationEnable(activity));
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Either provider alone is enough: with GPS off and network on, location counts as
        // enabled.
        assertTrue(PermissionController.isLocationEnable(activity));

        PermissionController.setLocationService(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(2, started.requestCode);
    }

    @Test
    public void dataLinesAreColonSeparated() {
        HeartRateData heartRate = new HeartRateData();
        heartRate.setTime(1000L);
        heartRate.setHeartRate(72);
        // Each record's toString joins its fields with colons, time first.
        assertEquals("1000:72", heartRate.toString());
        SmoothedData smoothed = new SmoothedData();
        smoothed.setTime(1000L);
        smoothed.setSmoothedData(new int[]{3, 5, -2});
        // Arrays print with brackets and commas but no spaces, unlike Arrays.toString.
        assertEquals("1000:[3,5,-2]", smoothed.toString());
        EcgDiseaseResult disease = new EcgDiseaseResult();
        disease.setTime(1000L);
        disease.setQrsIndex(1);
        disease.setHeartRate(60);
        disease.setMorphData(Arrays.asList(4, 5));
        disease.setAbnormalList(Arrays.asList(9));
        // Unset fields print as null in their own slots, so the slot order is fixed: time,
        // qrsIndex, three unset fields, heartRate, two more unset fields, morphData and
        // abnormalList.
        assertEquals("1000:1:null:null:null:60:null:null:[4,5]:[9]", disease.toString());
    }
}
