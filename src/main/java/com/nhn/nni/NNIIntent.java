package com.nhn.nni;

/**
 * Action strings are the PACKAGE_TYPE name plus a suffix. For example, GLOBAL gives
 * "com.nhn.nni.intent.REGISTER" and LINE gives "jp.naver.nni.intent.REGISTER". They are built when
 * this class loads, so NNIConstant.PACKAGE_TYPE must not be null by then.
 */
public class NNIIntent {
	/**
	 * 이 비어있지 않은 String 으로 된 targetId를 포함한 경우
	 *  특정 target에 등록하려고 시도합니다.
	 */
	public static final String EXTRA_TARGET_ID = "targetId";

	public static final String Self = "nniclient_self";

	/**
	 * EXTRA_IS_UNREGISTERED 로 값을 넣어줄 수 있다.
	 * true : UNREGISTER, false : REGISTER 이다.
	 * 값을 넣어주지 않을 경우 REGISTER 이다.
	 */
	public static final String EXTRA_IS_UNREGISTERED = "isUnregistered";

	/**
	 * putExtra로 넘어온 값 가운데
	 * <application-name> : <application Pending Intent> 를 사용합니다.
	 */
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

	/**
	 * 어플리케이션 패키지명
	 */
	public static final String EXTRA_APPLICATION_PACKAGE_NAME = "packageName";

	/**
	 * 어플리케이션 서비스 인스턴스 ID
	 */
	public static final String EXTRA_APPLICATION_SERVICE_ID = "serviceid";

	/**
	 * NNI client Type
	 */
	public static final String EXTRA_APPLICATION_CLIENT_TYPE = "clientType";

	/**
	 * Application 으로 부터 받는 app의 KeepAlive 설정 값.
	 */
	public static final String EXTRA_APPLICATION_KEEPALIVE = "keepalive";

	/**
	 * Request Code
	 */
	public static final String EXTRA_APPLICATION_REQUESTCODE = "requestCode";


	/**
	 * 어플리케이션이 등록을 요청하는 action 주소
	 */
	public static final String ACTION_REGISTER = NNIConstant.PACKAGE_TYPE.toString() + ".intent.REGISTER";

	/**
	 * 어플리케이션이 해제를 요청하는 action 주소
	 */
	public static final String ACTION_UNREGISTER = NNIConstant.PACKAGE_TYPE.toString() + ".intent.UNREGISTER";

	/**
	 * NNI가 전체 상태를 요청할 때 action 주소
	 */
	public static final String ACTION_GET_STATE = NNIConstant.PACKAGE_TYPE.toString() + ".intent.GET_STATE";

	/**
	 * 등록/해제 결과를 반환하는 action 주소
	 */
	public static final String ACTION_FROM_NNI_REGISTRATION = NNIConstant.PACKAGE_TYPE.toString() + ".intent.REGISTRATION";

	/**
	 * NNI에 등록/해제 후 상태가 바뀔 때 action 주소
	 */
	public static final String ACTION_FROM_NNI_EVENT = NNIConstant.PACKAGE_TYPE.toString() + ".intent.EVENT";

	/**
	 * 어플리케이션에게 도착한 NNI 메시지를 전달할 때 action 주소
	 */
	public static final String ACTION_FROM_NNI_MESSAGE = NNIConstant.PACKAGE_TYPE.toString() + ".intent.RECEIVE";

	/**
	 * putExtra로 넘어온 값 가운데
	 * <subscriber> : <targetId>를 사용합니다.
	 */
	public static final String EXTRA_EVENT = "event";

	/**
	 * EXTRA_EVENT로 제공되는 데이터에서,
	 * event : <subscriber>
	 * state : <registered state>
	 * id : <targetId>
	 * 가 키로 사용됩니다.
	 */
	public static final String EXTRA_EVENT_STATE = "state";
	/**
	 * A key inside the EXTRA_EVENT data that holds the targetId.
	 */
	public static final String EXTRA_EVENT_ID = "id";

	/**
	 * MESSAGE ARRIVAL TALK
	 */
	public static final String PARAM_FROM = "from";
	/**
	 * These keys name fields of a delivered message, alongside PARAM_FROM.
	 */
	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_SERVICE_ID = "serviceId";
	public static final String PARAM_CATEGORY_ID = "categoryId";
	public static final String PARAM_EVENT_ID = "eventId";

	/**
	 * Protocol Parameter
	 */
	public static final String PROTOCOL_PARAMETER = "parameter";
	
	/**
	 * Upgrade
	 */
	public static final String INTENT_UPGRADE_DEX = NNIConstant.PACKAGE_TYPE.toString() + ".intent.action.UPGRADE";
	
	/**
	 * STATUS
	 */
	public static final int STAT_NNI_CONNECTED = 0;
	/**
	 * Status values run from 0 to 5, and each one is distinct.
	 */
	public static final int STAT_NNI_DISCONNECTED = 1;
	public static final int STAT_UPGRADE_STARTED = 2;
	public static final int STAT_UPGRADE_FINISHED = 3;
	public static final int STAT_UPGRADE_FAILED = 4;
	public static final int STAT_DEX_LOAD_FAILED = 5;
}
