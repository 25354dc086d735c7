/*
 * Network callback adapter that stores an S_Type and a list position when constructed, then passes
 * both, with the loaded object, to OnHomeEnd when onEnd fires.
 */
package com.brivarix.sdd.util;

import com.mars.util.MObjectNetWorkUtil;
import com.brivarix.sdd.bean.S_Type;

public abstract class HomeOnDataLoadEndListener implements MObjectNetWorkUtil.OnDataLoadEndListener {
	private S_Type mData;
	private int mPosition;

	public HomeOnDataLoadEndListener(S_Type data, int position) {
		mData = data;
		mPosition = position;
	}

	@Override
	public void onEnd(Object obj) {
		OnHomeEnd(obj, mData, mPosition);
	}

	public abstract void OnHomeEnd(Object obj, S_Type data, int position);
}
