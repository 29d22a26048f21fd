// Stand-in for the Weex SDK (not served): marks a module or component method a page may call.
package org.apache.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;

    /** The name a page calls the method by; the method's own name when not set. */
    String alias() default "";
}
