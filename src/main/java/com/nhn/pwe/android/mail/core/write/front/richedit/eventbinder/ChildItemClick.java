/*
 * Runtime marker on a method that UIEventBinder installs as the child-click handler of each
 * ExpandableListView whose id is in value.
 */
package com.nhn.pwe.android.mail.core.write.front.richedit.eventbinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ChildItemClick {

	int[] value() default { -1 };
}
