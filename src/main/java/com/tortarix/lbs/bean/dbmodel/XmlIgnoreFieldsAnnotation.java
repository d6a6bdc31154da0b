/*
 * A class-level runtime annotation whose value lists property names that
 * ETBase.toElementUseAnnotation leaves out.
 */
package com.tortarix.lbs.bean.dbmodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@XmlAnnotation
public @interface XmlIgnoreFieldsAnnotation {
	// Names are matched exactly and case-sensitively; the empty default excludes nothing extra.
	String[] value() default {};
	boolean ignoreUnknown() default false;
}
