/*
 * Pages two fragments: position 0 is a SortedFragment and position 1 a StorageFragment, each made
 * by newInstance in getItem.
 */
package com.example.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.main.SortedFragment;
import com.example.main.StorageFragment;

public class FileBroPagerAdapter extends FragmentPagerAdapter {

	public static final int SORTED_FRAGMENT=0;
	public static final int STORAGE_FRAGMENT=1;
	
	Fragment sortedFragment;
	Fragment storageFragment;
	
	FragmentManager manager;
	
	public FileBroPagerAdapter(FragmentManager fm) {
		super(fm);
		manager=fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case SORTED_FRAGMENT:
			fragment=SortedFragment.newInstance(position);
			sortedFragment=fragment;
			break;
		case STORAGE_FRAGMENT:
			fragment=StorageFragment.newInstance(position);
			storageFragment=fragment;
			break;
		}
		return fragment;
	}
	
	public Fragment getsortedFragment(){
		return sortedFragment;
	}
	
	public Fragment getstorageFragment(){
		return storageFragment;
	}
	
	@Override
	public int getCount() {
		// Must match the two cases handled in getItem.
		return 2;
	}

}
