/*
 * Runtime method marker that binds AdapterView item clicks for each listed id.
 */
package com.nhn.pwe.android.mail.core.write.front.richedit.eventbinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AdapterView의 OnItemClick 이벤트 바인딩을 위한 어노테이션
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ItemClick {

	// The default -1 equals View.NO_ID, so it names no real view.
	int[] value() default { -1 };
}
