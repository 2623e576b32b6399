/*
 * Pages through a fixed list of framework fragments and batches the changes of each pager update
 * into one FragmentTransaction. instantiateItem attaches a detached fragment or adds one that has
 * not been added yet. destroyItem detaches rather than removes, so the instance stays with the
 * manager. finishUpdate commits the batch and runs it at once.
 */
package com.torreto.torreto.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of android.app fragments, added to the pager's container and detached
 * when paged away.
 */
public class MyFragmentPagerAdapter extends PagerAdapter {
	private FragmentManager mFragmentManager;
	private ArrayList<Fragment> mFragments;
	/**
	 * Transaction shared by instantiateItem and destroyItem between two finishUpdate calls; null
	 * when nothing is pending.
	 */
	private FragmentTransaction mCurTransaction;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		mFragmentManager = fm;
		mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = mFragments.get(position);
		// A fragment that is already added and attached needs no change, so neither branch runs
		// and it is returned as is.
		if (fragment.isDetached()) {
			mCurTransaction.attach(fragment);
		} else if (!fragment.isAdded()) {
			mCurTransaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// commitAllowingStateLoss lets the commit go through even after the activity's state
			// has been saved. executePendingTransactions then runs it at once, so the fragment
			// views exist when isViewFromObject is checked.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches by the fragment's root view, which exists only after the transaction has run.
		return ((Fragment) object).getView() == view;
	}
}
