package com.j.y.daddy.customizer;

/**
 * @File OnPathChangedListener
 * 디렉토리 Path 변경시 이벤트 리스너 인터페이스
 */
public interface OnPathChangedListener {
	/**
	 * onChanged
	 * @param path String 변경된 경로 정보
	 */
	public void onChanged(String path);
}
