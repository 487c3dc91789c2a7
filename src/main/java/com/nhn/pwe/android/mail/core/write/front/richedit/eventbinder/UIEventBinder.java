/*
 * Binds Android view events to annotated methods by reflection. bindEvent scans the target's
 * @EventListener fields and the target itself. For each @Click, @ItemClick, @GroupItemClick or
 * @ChildItemClick method, it looks up every listed id under contentView and installs a listener
 * that calls the method on its declaring object. Calls go through Method.invoke, so a handler must
 * take the listener callback's parameters, and any failure is printed and swallowed.
 */
package com.nhn.pwe.android.mail.core.write.front.richedit.eventbinder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UIEventBinder {

	/**
	 * Method와 Field에 선언된 @EventListener, @Click, @ItemClick 등의 이벤트 리스너가 동작하도록 설정한다.
	 * @param contentView 이벤트를 바인딩할 View를 찾을 ContentView
	 * @param targetObject 어노테이션이 선언된 객체
	 */
	public static void bindEvent(View contentView, Object targetObject) {
		// Fields are bound first and the target's own methods second, so when both bind the same
		// view id, the target's listener replaces the field object's.
		bindEventListenersOnFields(contentView, targetObject);
		bindEventListenersOnMethods(contentView, targetObject);
	}

	private static void bindEventListenersOnFields(View contentView,
			Object target) {
		Class<?> clazz = target.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			EventListener eventListener = field.getAnnotation(EventListener.class);
			if (eventListener != null) {

				try {
					// Any exception here is printed and the field is skipped, including a null
					// field value that fails in getClass.
					final Object fieldObject = field.get(target);
					bindEventListenersOnMethods(contentView, fieldObject);

				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
	}

	private static void bindEventListenersOnMethods(View contentView,
			Object target) {
		Class<?> clazz = target.getClass();
		// getDeclaredMethods, like getDeclaredFields above, sees only members declared on the
		// runtime class, not inherited ones.
		Method[] methods = clazz.getDeclaredMethods();
		for (Method method : methods) {
			// Annotations are tried in the order Click, ItemClick, GroupItemClick, ChildItemClick,
			// and only the first one found is bound for that method.
			Click click = method.getAnnotation(Click.class);
			if (click != null) {
				bindClickListener(contentView, click, target, method);
				continue;
			}

			ItemClick itemClick = method.getAnnotation(ItemClick.class);
			if (itemClick != null) {
				bindItemClickListener(contentView, itemClick, target, method);
				continue;
			}

			GroupItemClick groupItemClick = method
					.getAnnotation(GroupItemClick.class);
			if (groupItemClick != null) {
				bindGroupItemClickListener(contentView, groupItemClick, target,
						method);
				continue;
			}

			ChildItemClick childItemClick = method
					.getAnnotation(ChildItemClick.class);
			if (childItemClick != null) {
				bindChildItemClickListener(contentView, childItemClick, target,
						method);
				continue;
			}
		}

	}

	private static void bindClickListener(View contentView, Click click,
			Object target, final Method eventMethod) {
		int[] ids = click.value();
		// Each id is looked up on its own. With value {10, 20} and only view 10 present, only view
		// 10 gets a listener, and id 20 is skipped silently.
		for (int id : ids) {
			View view = contentView.findViewById(id);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The handler must take a single View. A mismatch, or an exception
							// thrown inside the handler, ends up here and is only printed.
							eventMethod.invoke(target, v);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	private static void bindItemClickListener(View contentView,
			ItemClick itemClick, Object target, final Method eventMethod) {
		int[] ids = itemClick.value();
		for (int id : ids) {
			View view = contentView.findViewById(id);
			// Views that are missing or are not AdapterViews are skipped without notice.
			if (view != null && view instanceof AdapterView<?>) {
				((AdapterView<?>) view)
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long id) {
								try {
									// Arguments are passed in callback order, so the handler must
									// take (AdapterView, View, int, long).
									eventMethod.invoke(target, adapterView,
											view, position, id);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}

	private static void bindGroupItemClickListener(View contentView,
			GroupItemClick groupitemClick, Object target, final Method eventMethod) {
		int[] ids = groupitemClick.value();
		for (int id : ids) {
			View view = contentView.findViewById(id);
			if (view != null && view instanceof ExpandableListView) {
				((ExpandableListView) view)
						.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								try {
									eventMethod.invoke(target, parent, v,
											groupPosition, id);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Returning true marks the click as handled, so the list skips its
								// own expand or collapse for that group.
								return true; // onItemClick동작 안함.
							}
						});
			}
		}
	}

	private static void bindChildItemClickListener(View contentView,
			ChildItemClick childItemClick, Object target, final Method eventMethod) {
		int[] ids = childItemClick.value();
		for (int id : ids) {
			View view = contentView.findViewById(id);
			if (view != null && view instanceof ExpandableListView) {
				((ExpandableListView) view)
						.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								try {
									// The handler must take (ExpandableListView, View, int, int,
									// long) in this order.
									eventMethod.invoke(target, parent, v,
											groupPosition, childPosition, id);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Reports the child click as handled even when invoke failed.
								return true;
							}
						});
			}
		}
	}
}
