/*
 * Marks an entity class with the table name CDB should use.
 */
package com.zalrorio.capp.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 表名; without it CDB names the table after the class's simple name. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * CDB quotes this name, so it may be a SQL keyword.
	 */
	public String value();
}
