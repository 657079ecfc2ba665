/*
 * Opens each options screen as Android would and checks what it saves. Before each test the
 * working directory is created and two apps, Alpha and Zeta, are registered for ACTION_MAIN, so
 * the fullscreen list has rows. list, row and loaded read the screen's list fragment, with loaded
 * polling up to 500 times, 10 ms each, for the adapter to arrive. Saved state is checked in the
 * working directory's files and in the static Options.preferencias.
 */
package com.lanbetec.ssb.options4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;
import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.icons.Coverage;
import com.lanbetec.util.dragdrop.DragActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The options screens, each opened as Android opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installApps() {
		new File(OptionsAdvanced.getWorkingDir()).mkdirs();
		for (String name : new String[] { "Alpha", "Zeta" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example." + name.toLowerCase();
			info.activityInfo.name = "Main";
			info.activityInfo.nonLocalizedLabel = name;
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), info);
		}
	}

	private static ListFragment list(FragmentActivity activity) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list);
	}

	private static View row(FragmentActivity activity, int position) {
		ListFragment list = list(activity);
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static ListAdapter loaded(FragmentActivity activity) throws InterruptedException {
		for (int i = 0; i < 500 && list(activity).getListAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list(activity).getListAdapter();
	}

	@Test
	public void fullscreenListsEveryAppAndKeepsTheTicks() throws Exception {
		ActivityController<OptionsFullscreen> controller = Robolectric.buildActivity(OptionsFullscreen.class).setup();
		ListAdapter adapter = loaded(controller.get());
		assertEquals(3, adapter.getCount()); // Alpha, this app, Zeta
		// Row 2 is Zeta; ticking it is what must come back from the saved file.
		View last = row(controller.get(), 2);
		assertEquals("Zeta", ((TextView) last.findViewById(R.id.textView1)).getText().toString());
		((CheckBox) last.findViewById(R.id.checkBox1)).setChecked(true);
		// Leaving and destroying the screen writes the ticks to apps.bin.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		assertTrue(new File(OptionsAdvanced.getWorkingDir(), "apps.bin").exists());

		// Clearing the static map means the ticks of the second screen can only come from
		// apps.bin.
		OptionsFullscreen.match = new HashMap<String, Boolean>();
		OptionsFullscreen again = Robolectric.buildActivity(OptionsFullscreen.class).setup().get();
		loaded(again);
		assertTrue(((CheckBox) row(again, 2).findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) row(again, 0).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void homeUpGoesBackAndSavesWithoutCrashingWhenAppsBinCantBeOpened() throws Exception {
		File dir = new File(OptionsAdvanced.getWorkingDir());
		// The directory is emptied and replaced by a plain file, so apps.bin cannot be opened at
		// all.
		for (File f : dir.listFiles()) f.delete();
		assertTrue(dir.delete() && dir.createNewFile()); // a file where the folder should be
		ActivityController<OptionsFullscreen> controller = Robolectric.buildActivity(OptionsFullscreen.class).setup();
		shadowOf(controller.get()).clickMenuItem(android.R.id.home);
		// Home-up still finishes the screen, and no bar service is started.
		assertTrue(controller.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		controller.pause();
	}

	@Test
	public void appsBinWithAForeignClassIsRefused() throws Exception {
		HashMap<String, Object> foreign = new HashMap<String, Object>();
		// A map whose value is a Date rather than a Boolean.
		foreign.put("com.example.alpha", new Date());
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(OptionsAdvanced.getWorkingDir(), "apps.bin")))) {
			os.writeObject(foreign);
		}
		// load2APP reports false for such a file instead of using it.
		assertFalse(OptionsFullscreen.load2APP());
	}

	@Test
	public void actionBarItemStartsAndStopsTheBar() {
		OptionsFullscreen activity = Robolectric.buildActivity(OptionsFullscreen.class).setup().get();
		// The first click starts BarService because no bar is running.
		shadowOf(activity).clickMenuItem(0);
		assertEquals(BarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BarService.class);
		// Now the activity manager lists BarService as running, so the same item stops it instead.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		shadowOf(activity).clickMenuItem(0);
		assertEquals(BarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void coverageTicksAreSavedAtOnce() {
		// Rows 0 and 1 are the signal and type ticks, both on by default; row 2 is plain text.
		Coverage activity = Robolectric.buildActivity(Coverage.class).setup().get();
		CheckBox signal = row(activity, 0).findViewById(R.id.checkBox1);
		assertTrue(signal.isChecked());
		signal.setChecked(false);
		((CheckBox) row(activity, 1).findViewById(R.id.checkBox1)).setChecked(false);
		// Reloading the preferences right after unticking shows both were saved without leaving
		// the screen.
		Options.prefs2APP(app);
		assertFalse(Options.preferencias.isCoverageSignalVisible());
		assertFalse(Options.preferencias.isCoverageTypeVisible());
		assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.checkBox1)).isChecked());
		assertTrue(row(activity, 2) instanceof TextView);
	}

	@Test
	public void advancedSavesTheLayoutAndShowsAStoredLayoutAboveSixAsZero() {
		Options.prefs2APP(app);
		// A stored layout of 9 is past the spinner's choices, so the spinner shows position 0.
		Options.preferencias.setLayout(9);
		OptionsAdvanced activity = Robolectric.buildActivity(OptionsAdvanced.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		assertEquals(0, spinner.getSelectedItemPosition());
		spinner.setSelection(4);
		// The selection is handled on the main looper, after which layout 4 is saved.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, Options.preferencias.getLayout());
	}

	@Test
	public void rootModeStaysOffOnAPhoneThatIsNotRooted() {
		OptionsAdvanced activity = Robolectric.buildActivity(OptionsAdvanced.class).setup().get();
		CheckBox root = row(activity, 1).findViewById(R.id.checkBox1);
		// The test phone is not rooted, so ticking root mode leaves it off.
		root.setChecked(true);
		assertFalse(Options.preferencias.isRootMode());
	}

	@Test
	public void untickingMixMyBarDeletesTheArrangementAndTheButtonsOpenTheEditor() throws Exception {
		OptionsAdvanced activity = Robolectric.buildActivity(OptionsAdvanced.class).setup().get();
		// Rows 2 and 3 both carry the mix-my-bar tick; ticking row 2 turns it on.
		View mix = row(activity, 2);
		((CheckBox) mix.findViewById(R.id.checkBox1)).setChecked(true);
		assertTrue(Options.preferencias.isMix_my_bar());
		for (String name : new String[] { "l.ser", "c.ser", "r.ser" })
			assertTrue(new File(OptionsAdvanced.getWorkingDir(), name).createNewFile());
		((CheckBox) row(activity, 3).findViewById(R.id.checkBox1)).setChecked(false);
		assertFalse(Options.preferencias.isMix_my_bar());
		for (String name : new String[] { "l.ser", "c.ser", "r.ser" })
			assertFalse(new File(OptionsAdvanced.getWorkingDir(), name).exists());

		// Row 2's button opens OptionsMixMyBar and row 3's opens DragActivity.
		mix.findViewById(R.id.button1).performClick();
		assertEquals(OptionsMixMyBar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		row(activity, 3).findViewById(R.id.button1).performClick();
		assertEquals(DragActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mixEditorArrangementIsReadBack() {
		ActivityController<OptionsMixMyBar> controller = Robolectric.buildActivity(OptionsMixMyBar.class).setup();
		Spinner clock = (Spinner) controller.get().findViewById(R.id.spinner1);
		// Moves the clock to position 2; pausing the editor writes r.ser.
		clock.setSelection(2);
		controller.pause();
		assertTrue(new File(OptionsAdvanced.getWorkingDir(), "r.ser").exists());

		// DragActivity opens the same editor and reads the saved position back.
		DragActivity again = Robolectric.buildActivity(DragActivity.class).setup().get();
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
	}

	@Test
	public void bannerUnlessPremiumAndPremiumClearsTheMargin() {
		Coverage free = Robolectric.buildActivity(Coverage.class).setup().get();
		LinearLayout ads = (LinearLayout) free.findViewById(R.id.adsop);
		// A free user gets an ad banner with text, and the list keeps a bottom margin above it.
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertTrue(((AdView) ads.getChildAt(0)).getText().length() > 0);
		assertTrue(((ViewGroup.MarginLayoutParams) list(free).getView().getLayoutParams()).bottomMargin > 0);

		// Storing the ANDROID_ID key name marks the user premium: no banner and no margin.
		Options.preferencias.setPremiumUser(android.provider.Settings.Secure.ANDROID_ID);
		Coverage premium = Robolectric.buildActivity(Coverage.class).setup().get();
		assertEquals(0, ((LinearLayout) premium.findViewById(R.id.adsop)).getChildCount());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) list(premium).getView().getLayoutParams()).bottomMargin);
	}
}
