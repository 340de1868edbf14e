package com.garvalio.xixilife.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.bean.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The extras each screen's initData reads, with ids from the seed (device 1001, demo order 1001, school 1). */
    private static Intent intentFor(String name) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Order order = new Order(null);
        order.id = 1001;
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "DeviceDetailActivity":
                return intent.putExtra("device_id", "1001");
            case "DeviceListActivity":
                return intent.putExtra("schoolID", 1).putExtra("deviceTypeID", 1).putExtra("device_type_name", "自助洗衣设备");
            case "DevicePayActivity":
            case "OrderDetailActivity":
                return intent.putExtra("item", order);
            case "DeviceProgressActivity":
            case "DeviceResultActivity":
                return intent.putExtra("order_id", 1001);
            case "RechargeMenuActivity":
                return intent.putExtra("schoolID", 1);
            case "RechargePayActivity":
                return intent.putExtra("schoolID", 1).putExtra("telserviceCateId", "4").putExtra("telserviceCateName", "话费充值");
            case "RechargeHLAcitvity":
                return intent.putExtra("goodsType", "4").putExtra("goodsID", "1").putExtra("orderID", "1")
                        .putExtra("goodsPrice", "9.98").putExtra("goodsPriceName", "话费10元").putExtra("goodsNorms", "10")
                        .putExtra("phoneStr", "13800000000");
            case "RechargeRecordListActivity":
                return intent.putExtra("GoodsType", "4").putExtra("UserIDTemp", 1);
            case "SearchResultActivity":
                return intent.putExtra("schoolID", 1).putExtra("keyword", "洗衣");
            case "SelectFloorActivity":
                return intent.putExtra("school_id", 1);
            case "ServiceActivity":
                return intent.putExtra("type", 121);
            case "WebTextActivity":
                return intent.putExtra("Web_Title", "标题").putExtra("Web_html", "<p>内容</p>");
            case "PermissionsActivity":
                return intent.putExtra("tip", "请允许").putExtra("permissions", new String[]{"android.permission.CAMERA"});
            default:
                return intent;
        }
    }

    private static final List<String> NO_VIEW = Arrays.asList("PermissionsActivity", "WXEntryActivity", "WXPayEntryActivity");

    @Test
    public void everyScreenOfTheManifestInflates() throws Exception {
        TestHost.login("13800000000", "123456");
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : screens) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                Activity screen = Robolectric.buildActivity(type, intentFor(info.name)).setup().get();
                ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
                // the permission screen and the WeChat callbacks have no view of their own
                if (content.getChildCount() == 0 && !NO_VIEW.contains(type.getSimpleName())) {
                    failed.add(info.name + ": no content view");
                }
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        assertTrue(screens.length >= 40);
    }
}
