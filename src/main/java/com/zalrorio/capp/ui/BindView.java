package com.zalrorio.capp.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * @class BindView,<br/>
 *
 *     class desc: view注解,<br/>
 *
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
	/** 必须 view id */
	public int id();

	/** 可选 是否绑定点击事件 */
	boolean click() default false;
}
