package com.j.y.daddy.customizer;

/**
 * @File OnFileSelectedListener
 * LiST 뷰의 아이템 선택 listen 연결 information
 */
public interface OnFileSelectedListener {
	/**
	 * onSelected
	 * @param item String 아이템
	 * @param type String 정보
	 */
	public void onSelected(String item, String type);
}
