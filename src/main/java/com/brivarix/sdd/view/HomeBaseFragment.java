/*
 * Base for home fragments: subclasses take S_Index data and refresh images, and setDoen sets
 * mDone.
 */
package com.brivarix.sdd.view;

import android.support.v4.app.Fragment;

import com.brivarix.sdd.bean.S_Index;

public abstract class HomeBaseFragment extends Fragment{


	public boolean mDone = false;

	public void setDoen(){
		this.mDone = true;
	}

	public abstract void setReData(S_Index result);

	public abstract void notifyImg() ;
}
