// Stand-in for the mini-app container's extension call optimizer (not served): keeps the optimizer
// registered for each extension interface.
package com.alibaba.ariver.kernel.api.extension;

import java.util.HashMap;
import java.util.Map;

public class ExtensionOpt {

    public interface MethodInvokeOptimizer<T extends Extension> {
        Object doMethodInvoke(String methodName, T extension, Object[] args) throws MismatchMethodException;
    }

    public static class MismatchMethodException extends Exception {
        public MismatchMethodException(String message) {
            super(message);
        }
    }

    private static final Map<Class<?>, MethodInvokeOptimizer<?>> OPTIMIZERS = new HashMap<>();

    public static synchronized <T extends Extension> void setupMethodInvokeOptimizer(Class<T> extensionClass, MethodInvokeOptimizer<T> optimizer) {
        OPTIMIZERS.put(extensionClass, optimizer);
    }
}
