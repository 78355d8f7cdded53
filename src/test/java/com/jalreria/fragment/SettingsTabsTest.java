/*
 * Opens the main screen on a chosen tab against the test server. It checks the hotline, feedback,
 * push, about, update and cache-clear actions. It also checks the dialogs and toasts shown when
 * the network drops and returns. Helpers find views by id on the main screen and wait for toasts
 * that follow background replies.
 */
package com.jalreria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jalreria.gzcx.IndexActivity;
import com.jalreria.gzcx.R;
import com.jalreria.gzcx.SettingAboutUs;
import com.jalreria.gzcx.StartupActivity;
import com.jalreria.gzcx.TestHelper;
import com.jalreria.mts.push.NotificationPushService;

import server.SettingsHandlers;

/** The hotline, feedback and settings tabs of the main screen, the about screen and the network prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<IndexActivity> screen;
	private IndexActivity main;

	@Before
	public void setUp() {
		// Each test talks to the server TestHelper starts, which stores feedback and answers
		// version checks.
		TestHelper.startServer();
	}

	@After
	public void tearDown() {
		// Clears the version property the update test sets, so later tests see the default
		// version.
		System.clearProperty("gzcx.server.version");
	}

	/** The main screen with tab 1..3 (hotline, feedback, settings) chosen. */
	private void open(int tab) {
		screen = Robolectric.buildActivity(IndexActivity.class).setup();
		main = screen.get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.index_rp);
		// The tab is chosen by its position in the RadioGroup: 0 is the first tab, and 1 to 3 are
		// hotline, feedback and settings.
		tabs.check(tabs.getChildAt(tab).getId());
		// Idling runs the fragment switch that the check triggers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	private void waitForToast(String text) {
		// Polls because the toast appears after a reply on another thread. String.valueOf turns a
		// missing toast into "null", so equals never throws.
		TestHelper.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Taps "call" in the confirmation dialog that shows the number, and returns the started call. */
	private Intent confirmCall(android.app.Activity from, String number) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog text embeds the number, so a button wired to the wrong number fails here
		// before any call starts.
		assertEquals("确定拨打号码" + number + "？", ((TextView) dialog.findViewById(R.id.hotline_alert_content_tv)).getText().toString());
		dialog.findViewById(R.id.hotline_alert_call_btn).performClick();
		// Tapping call must close the dialog as well as start the ACTION_CALL intent.
		assertFalse(dialog.isShowing());
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call;
	}

	@Test
	public void hotlineNumberAsksThenCalls() {
		open(1);
		click(R.id.hotline_telphone_btna);
		assertEquals("tel:12328", confirmCall(main, "12328").getDataString());
		// a device with no phone radio: every hotline button says so instead of asking to call
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		click(R.id.hotline_telphone_btnb);
		// Without a phone radio a toast replaces the dialog. The latest dialog is the one
		// dismissed earlier, so it is not showing.
		assertEquals("抱歉请先插入电话卡", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackNeedsTitleAndContent() {
		open(2);
		// Records the stored count so the final check proves neither rejected submit reached the
		// server.
		int stored = SettingsHandlers.feedback.length();
		click(R.id.feedback_confirm_btn);
		assertEquals("请填写反馈标题，谢谢您的配合！", ShadowToast.getTextOfLatestToast());
		type(R.id.feedback_title_et, "服务区");
		// Content made only of spaces counts as empty and is refused like a missing field.
		type(R.id.feedback_content_et, "   ");
		click(R.id.feedback_confirm_btn);
		assertEquals("请填写反馈内容，谢谢您的配合！", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, SettingsHandlers.feedback.length());
	}

	@Test
	public void feedbackIsStoredAndTheFieldsCleared() throws Exception {
		// The device id is set before the screen opens so it is sent with the feedback.
		StartupActivity.deviceId = "test-device";
		open(2);
		type(R.id.feedback_title_et, "服务区");
		type(R.id.feedback_content_et, "G2京沪高速梅村服务区停车位太少");
		type(R.id.feedback_contact_way_et, "13800000000");
		click(R.id.feedback_confirm_btn);
		waitForToast("反馈提交成功！");
		JSONObject last = SettingsHandlers.feedback.getJSONObject(SettingsHandlers.feedback.length() - 1);
		// Compares the whole stored object as text, so key names, key order and values must all
		// match.
		assertEquals("{\"title\":\"服务区\",\"content\":\"G2京沪高速梅村服务区停车位太少\",\"contact\":\"13800000000\",\"device\":\"test-device\"}", last.toString());
		// All three fields are empty after success; joining them lets one check cover them all.
		assertEquals("", text(R.id.feedback_title_et) + text(R.id.feedback_content_et) + text(R.id.feedback_contact_way_et));
	}

	@Test
	public void freshInstallHasPushOnAtStartAndInSettings() {
		// On a fresh install with no saved choice, startup starts the push service.
		Robolectric.buildActivity(StartupActivity.class).setup();
		assertEquals(NotificationPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		open(3);
		assertTrue(((CheckBox) main.findViewById(R.id.setting_push_cb)).isChecked());
	}

	@Test
	public void pushSwitchStopsAndStartsTheService() {
		open(3);
		click(R.id.setting_push_cb);
		// Each getBoolean default is the opposite of the expected value, so the check passes only
		// if the setting was really written.
		assertFalse(app.getSharedPreferences("GzcxSetting", Context.MODE_PRIVATE).getBoolean("push", true));
		assertEquals(NotificationPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		click(R.id.setting_push_cb);
		assertTrue(app.getSharedPreferences("GzcxSetting", Context.MODE_PRIVATE).getBoolean("push", false));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationPushService.class.getName(), started.getComponent().getClassName());
		// The icon extra is the launcher icon, which is the application icon ServiceManager uses
		// when none is set.
		assertEquals(R.drawable.ic_launcher, started.getIntExtra("icon", 0));
	}

	@Test
	public void aboutShowsVersionLinksAndServicePhone() {
		open(3);
		click(R.id.setting_about_ll);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingAboutUs.class.getName(), next.getComponent().getClassName());
		SettingAboutUs about = Robolectric.buildActivity(SettingAboutUs.class, next).setup().get();
		// The about screen is built from the started intent and shows version 1.0.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.setting_about_version_tv)).getText().toString());
		about.findViewById(R.id.setting_about_weibo_ll).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(about.getString(R.string.sina_weibo_http), link.getDataString());
		about.findViewById(R.id.setting_about_service_tel_ll).performClick();
		assertEquals("tel:12328", confirmCall(about, "12328").getDataString());
	}

	@Test
	public void newerVersionIsDownloadedAndOpensTheInstaller() throws Exception {
		// The server is told to report 1.1, newer than the app's 1.0, so an update is offered.
		System.setProperty("gzcx.server.version", "1.1");
		open(3);
		click(R.id.setting_update_ll);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog closes when the version reply arrives, and the confirmation dialog is
		// shown after that.
		TestHelper.waitFor(() -> !loading.isShowing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test waits for the installer intent.
		TestHelper.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path names the saved package file, which is read back to check its
		// content.
		File apk = new File(install.getData().getPath());
		assertEquals("gzcx.apk", apk.getName());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Stand-in update package"));
	}

	@Test
	public void sameVersionIsTheLatest() {
		open(3);
		click(R.id.setting_update_ll);
		// With the default version, the app reports it is already the newest.
		waitForToast("系统已是最新版本，无需更新！");
	}

	@Test
	public void updateAnswerAfterTheMainScreenIsGoneShowsNothing() throws Exception {
		open(3);
		// Reads the settings fragment, at index 3 of the screen's fragments list, and its
		// mHandler, so the reply message can be seen before it is handled.
		Handler answer = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(main, "fragments").get(3), "mHandler");
		click(R.id.setting_update_ll);
		// Waits at most 500 times 20 ms, ten seconds, for the reply to be queued. The main looper
		// is not idled, so the reply stays pending.
		for (int i = 0; i < 500 && !answer.hasMessages(0); i++) Thread.sleep(20);
		assertTrue(answer.hasMessages(0));
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the screen removes the pending reply, so idling afterwards shows no toast.
		assertFalse(answer.hasMessages(0));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearRemovesTheDownloadedPackage() throws Exception {
		open(3);
		// The package lives in the external cache when there is one, otherwise in the internal
		// cache.
		File dir = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
		File apk = new File(dir, "gzcx.apk");
		Files.write(apk.toPath(), new byte[] { 1 });
		click(R.id.setting_clear_ll);
		assertFalse(apk.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostNetworkAsksToExitAndRegainedIsToldOfWhileTheMainScreenRuns() {
		open(0);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing both mobile and wifi info makes the broadcast report a lost connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连接已断开！", ShadowToast.getTextOfLatestToast());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接，确定要退出江苏交通出行吗？", shadowOf(ask).getMessage().toString());

		// A connected wifi network and a second broadcast give the reconnected toast while the
		// exit dialog is still open.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已连接！", ShadowToast.getTextOfLatestToast());

		// Confirming exit finishes the main screen even though the network is back.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
