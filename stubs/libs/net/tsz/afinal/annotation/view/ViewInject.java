/*
 * Stand-in for afinal: the view-injection annotation that FinalActivity reads.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field: the view with {@link #id()} is injected, and the named methods of the
 * activity are bound as its click, item-click and item-long-click handlers.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";

	String itemClick() default "";

	String itemLongClick() default "";
}
