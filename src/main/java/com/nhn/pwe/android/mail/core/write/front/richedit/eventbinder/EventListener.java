package com.nhn.pwe.android.mail.core.write.front.richedit.eventbinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 어노테이션을 사용해 객체 멤버 필드에 바인딩할 이벤트 정보를 지닌 객체의 레퍼런스를 가질 수 있도록 하기 위함.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface EventListener {
}
