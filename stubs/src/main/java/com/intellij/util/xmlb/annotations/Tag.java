// Stand-in for the IDE platform's XML binding annotation: names the element of a bean or property.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface Tag {
  String value() default "";
}
