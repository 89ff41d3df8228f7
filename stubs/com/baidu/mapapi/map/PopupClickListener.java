// Stand-in for the map SDK's PopupClickListener: a click on a PopupOverlay's bubble.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
