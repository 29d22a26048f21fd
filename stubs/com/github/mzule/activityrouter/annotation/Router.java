// Stand-in for ActivityRouter's route annotation (com.github.mzule.activityrouter): marks a
// static (Context, Bundle) method as the handler of the route host(s) given.
package com.github.mzule.activityrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Router {
    String[] value();
}
