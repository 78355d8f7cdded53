/*
 * Links a RadioGroup to a list of fragments that share one container. The constructor adds
 * fragment 0 and registers this object as the group's listener. onCheckedChanged maps the checked
 * button's child index to a fragment, and showTab hides the current fragment and shows the chosen
 * one in a single transaction. currentTab is the only state kept between switches, and the
 * optional listener hears each switch after it is done.
 */
package com.jalreria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows fragments.get(i) in the container when the group's i-th button is checked. Fragment 0
 * is shown at once; fragments are added once and then shown/hidden, so each keeps its state.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private FragmentActivity fragmentActivity;
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private int fragmentContentId;
	/**
	 * Index of the fragment now shown; it starts at 0 because the constructor adds fragment 0.
	 */
	private int currentTab = 0;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			RadioGroup rgs, int fragmentContentId) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentContentId = fragmentContentId;
		fragmentActivity.getSupportFragmentManager().beginTransaction()
				.add(fragmentContentId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The index is the button's position among the group's children, so the group must hold
		// only the tab buttons, in the same order as the list; a checked button beyond the list's
		// size is ignored.
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				return;
			}
		}
	}

	private void showTab(int index) {
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(fragmentContentId, fragment);
		}
		// Choosing the tab that is already shown skips the hide, so the fragment is never hidden
		// and shown in the same transaction.
		if (index != currentTab) {
			ft.hide(fragments.get(currentTab));
		}
		ft.show(fragment).commit();
		// Runs the commit at once, so isAdded is already true if the same tab is chosen again
		// right away and the fragment is not added twice.
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		currentTab = index;
	}
}
