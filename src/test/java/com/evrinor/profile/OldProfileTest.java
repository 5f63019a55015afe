/*
 * Robolectric tests change a user's profile fields, avatar and delivery addresses through the
 * app's screens and check the results in the backend that OldRunner.start returns. The profile
 * helper logs in and opens the user info screen. The edit helper opens one row's edit screen,
 * saves and returns. The fill helper completes the address form, including the area wheel, and
 * waits for the area table to load when the app says it is not ready. Assertions read members and
 * addresses back from the backend and read screen texts after each return.
 */
package com.evrinor.profile;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.toast;
import static com.evrinor.OldRunner.type;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.evrinor.OldRunner;
import com.evrinor.activity.AddAddressActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.MyAddressActivity;
import com.evrinor.activity.PhotoScanActivity;
import com.evrinor.activity.UserInfoActivity;
import com.evrinor.activity.UserInfoEditActivity;
import com.lordemex.ui.R;
import com.lordemex.ui.db.DBManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import oldbackend.OldBackend;

/** O30-O31: the profile (fields and avatar) and the delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileTest {
    /**
     * Backend handle; tests read members and addressesOf from it.
     */
    private OldBackend old;

    @Before
    public void setUp() throws Exception {
        old = OldRunner.start();
    }

    /**
     * Every account here logs in with the same password. The wait ends once the account field
     * shows the mobile, which means the screen has loaded.
     */
    private UserInfoActivity profile(String mobile) throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn(mobile, "secret30");
        click(tabs, R.id.img_user);
        UserInfoActivity info = open(UserInfoActivity.class);
        until(() -> mobile.equals(OldRunner.text(info, R.id.wqx_account)));
        return info;
    }

    /** Edits one row of the profile: the edit screen saves through its title bar's right text. */
    private void edit(UserInfoActivity info, int row, String value) {
        // Clicking a row opens its edit screen.
        click(info, row);
        UserInfoEditActivity e = open(UserInfoEditActivity.class);
        type(e, R.id.edittext_content, value);
        click(e, R.id.right_textview);
        // Finishing shows the save went through. finishTo hands control back to the info screen,
        // and settle lets it refresh.
        until(e::isFinishing);
        OldRunner.finishTo(info, e);
        OldRunner.settle();
    }

    @Test
    public void O30_editTheProfileAndUploadAnAvatar() throws Exception {
        UserInfoActivity info = profile("13700003000");
        edit(info, R.id.layout_nickname, "老张");
        // The toast is read right after the first edit, before the second edit replaces it.
        assertEquals("修改成功", toast());
        edit(info, R.id.work_area_layout, "星河贸易");
        assertEquals("老张", OldRunner.text(info, R.id.textview_nickname));
        assertEquals("星河贸易", OldRunner.text(info, R.id.textview_company));
        // The nickname is stored in the backend as member_name.
        assertEquals("老张", old.members.get("13700003000").getString("member_name"));

        // the nickname is limited to 8 characters
        click(info, R.id.layout_nickname);
        UserInfoEditActivity e = open(UserInfoEditActivity.class);
        // Ten characters are typed; the field must keep at most 8 and warn with a toast.
        type(e, R.id.edittext_content, "一二三四五六七八九十");
        assertEquals("昵称过长", toast());
        assertTrue(OldRunner.text(e, R.id.edittext_content).length() <= 8);

        // a new avatar from the gallery, cropped, is uploaded
        byte[] jpeg = new byte[1500];
        // 1500 bytes in a repeating i × 3 pattern are written to a cache file and later compared
        // byte for byte with the upload.
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (i * 3);
        File f = new File(info.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg);
        }
        click(info, R.id.layout_imgAvatar);
        // Item 0 of the avatar dialog is the gallery choice; the pick result returns the file URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop result carries no data. The upload must still reach the backend under a path
        // starting with upload/avatar/.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        until(() -> old.members.get("13700003000").optString("member_image").startsWith("upload/avatar/"));
        // The stored file, fetched back from the backend, must equal the bytes written.
        assertArrayEquals(jpeg, OldRunner.get(old.members.get("13700003000").getString("member_image")));

        // the profile opened again shows the new avatar, which opens large
        UserInfoActivity again = (UserInfoActivity) OldRunner.start(info.getIntent());
        OldRunner.settle();
        click(again, R.id.imgAvatar);
        PhotoScanActivity big = open(PhotoScanActivity.class);
        // The large view gets an array of URLs under params; the first must end with the stored
        // path.
        String[] urls = (String[]) big.getIntent().getSerializableExtra("params");
        assertTrue(urls[0].endsWith(old.members.get("13700003000").getString("member_image")));
    }

    /**
     * Address text of each row in list order.
     */
    private static List<String> addresses(ListView list) {
        return OldRunner.rows(list, R.id.textview_address);
    }

    /** Fills the address form; picks the first area of each wheel (the area table loads on first use). */
    private void fill(AddAddressActivity a, String name, String address, boolean asDefault) {
        type(a, R.id.et_name, name);
        // Mobile and postal code are fixed; only name, street and the default flag vary.
        type(a, R.id.et_mobile, "13911112222");
        type(a, R.id.et_postalcode, "100000");
        type(a, R.id.et_address, address);
        // The area picker reads a table loaded on a background thread; while it loads, the click
        // only shows a toast.
        click(a, R.id.tv_distric);
        if ("地区数据加载中，请稍后再试".equals(toast())) {
            // the whole table is loaded once the loading thread is done
            until(() -> !DBManager.cacheList.isEmpty() && Thread.getAllStackTraces().values().stream().noneMatch(
                    t -> Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith(DBManager.class.getName()))));
            // Reopens the picker after the wait: the cache is filled and no thread's stack still
            // runs DBManager code.
            click(a, R.id.tv_distric);
        }
        Dialog wheel = ShadowDialog.getLatestDialog();
        // Confirming without scrolling keeps the first entry of each wheel, giving the province,
        // city and district checked in O31.
        wheel.findViewById(R.id.bt_confirm).performClick();
        OldRunner.idle();
        if (asDefault) {
            // Setting the default asks for confirmation, and the positive button accepts it.
            click(a, R.id.tv_default);
            OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void O31_addEditSetDefaultAndDeleteAddresses() throws Exception {
        UserInfoActivity info = profile("13700003100");
        click(info, R.id.my_address_layout);
        MyAddressActivity my = open(MyAddressActivity.class);
        ListView list = (ListView) my.findViewById(R.id.listview);

        my.findViewById(R.id.titleBar).findViewById(R.id.right_imageview).performClick();
        AddAddressActivity add = open(AddAddressActivity.class);
        click(add, R.id.right_textview);
        // Saving the empty form is refused with this toast.
        assertEquals("请填写完整信息", toast());
        fill(add, "张三", "长安街1号", false);
        // The district label joins the three picks with spaces; the list rows join them without.
        assertEquals("北京市 北京市 东城区", OldRunner.text(add, R.id.tv_distric));
        click(add, R.id.right_textview);
        until(add::isFinishing);
        assertEquals("保存成功", toast());

        my.findViewById(R.id.titleBar).findViewById(R.id.right_imageview).performClick();
        AddAddressActivity second = open(AddAddressActivity.class);
        fill(second, "李四", "西单2号", true);
        click(second, R.id.right_textview);
        until(second::isFinishing);
        // Going back to the address list and settling reloads it with both addresses.
        OldRunner.back(my);
        OldRunner.settle();
        assertEquals(Arrays.asList("北京市北京市东城区长安街1号", "北京市北京市东城区西单2号"), addresses(list));
        List<JSONObject> saved = old.addressesOf("13700003100");
        // Only the second address, marked default, has is_default_address 1, and its area_name is
        // the picked district.
        assertEquals("0", saved.get(0).getString("is_default_address"));
        assertEquals("1", saved.get(1).getString("is_default_address"));
        assertEquals("东城区", saved.get(1).getString("area_name"));

        // edit the first one
        list.performItemClick(null, 0, 0);
        AddAddressActivity edit = open(AddAddressActivity.class);
        assertEquals("张三", OldRunner.text(edit, R.id.et_name));
        type(edit, R.id.et_address, "长安街9号");
        click(edit, R.id.right_textview);
        until(edit::isFinishing);
        OldRunner.back(my);
        OldRunner.settle();
        assertEquals(Arrays.asList("北京市北京市东城区长安街9号", "北京市北京市东城区西单2号"), addresses(list));

        // deleting the default one makes the other the default
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> addresses(list).equals(Arrays.asList("北京市北京市东城区长安街9号")));
        // With one address left, that address becomes the default.
        assertEquals("1", old.addressesOf("13700003100").get(0).getString("is_default_address"));
    }
}
