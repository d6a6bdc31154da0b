/*
 * A runtime-retained marker that may annotate only other annotation types, as it does
 * XmlIgnoreFieldsAnnotation.
 */
package com.tortarix.lbs.bean.dbmodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlAnnotation {
}
