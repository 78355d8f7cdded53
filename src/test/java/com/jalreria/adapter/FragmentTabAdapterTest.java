/*
 * Builds a screen in code with a RadioGroup of three buttons and a FrameLayout container. It
 * checks that FragmentTabAdapter adds fragment 0 when created. On a check, the adapter should
 * report the button's index, show that fragment and hide the old one.
 */
package com.jalreria.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabAdapterTest {

	@Test
	public void showsFragmentZeroFirstAndTheCheckedTabsFragmentAfterACheck() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		RadioGroup group = new RadioGroup(activity);
		for (int i = 0; i < 3; i++) {
			RadioButton button = new RadioButton(activity);
			// Button ids 100 to 102 stand for indexes 0 to 2. The container id 200 is the one
			// handed to the adapter.
			button.setId(100 + i);
			group.addView(button);
		}
		FrameLayout content = new FrameLayout(activity);
		content.setId(200);
		root.addView(group);
		root.addView(content);
		activity.setContentView(root);
		List<Fragment> fragments = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
		final int[] checked = new int[1];

		FragmentTabAdapter adapter = new FragmentTabAdapter(activity, fragments, group, 200);
		adapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				checked[0] = index;
			}
		});
		// Fragment transactions run on the main looper, so the looper is idled before isAdded can
		// be seen.
		ShadowLooper.idleMainLooper();
		assertTrue(fragments.get(0).isAdded());
		assertFalse(fragments.get(2).isAdded());

		// Checking id 102 should report index 2 to the listener.
		group.check(102);
		ShadowLooper.idleMainLooper();
		assertEquals(2, checked[0]);
		assertTrue(fragments.get(2).isAdded());
		assertFalse(fragments.get(2).isHidden());
		// The previous fragment stays added and is hidden rather than removed.
		assertTrue(fragments.get(0).isHidden());
	}
}
