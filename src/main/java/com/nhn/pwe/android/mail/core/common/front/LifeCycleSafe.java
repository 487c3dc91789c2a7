package com.nhn.pwe.android.mail.core.common.front;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LifeCycle에 안전함을 표시하는 annotation.
 * onResume등이 호출되기전에 호출될 수 있는 로직에서 LifeCycle에 안전함을 나타냄.
 * LifeCycle에 안전하지 않은 로직에서 호출시 가드가 필요하므로 주의해서 확인해야함.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LifeCycleSafe {
}
