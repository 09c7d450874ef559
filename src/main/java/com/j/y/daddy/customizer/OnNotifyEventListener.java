package com.j.y.daddy.customizer;

/**
 * @File OnNotifyEventListener
 * 동적 쓰레드에서 UI 접근용 핸들러 사용시 이벤트 리스너 인터페이스
 */
public interface OnNotifyEventListener {
	/**
	 * onNotify
	 * @param object Object 고유 정보1
	 */
	public void onNotify(Object object);
}
