// Stand-in for the Hippy engine SDK (not served): marks a module method callable from a page;
// with no name the Java method name is used; sync methods return their value to the caller.
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyMethod {
    String name() default "";

    boolean isSync() default false;
}
