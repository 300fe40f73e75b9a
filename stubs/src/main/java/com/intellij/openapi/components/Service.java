// Stand-in for the IDE platform's light-service annotation.
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  Level[] value() default Level.APP;

  enum Level {APP, PROJECT}
}
