/*
 * Declares an extension point through which an app can rewrite a page URL before the page is
 * created, for example to append its own query parameters. The nested helper registers a
 * dispatcher with ExtensionOpt that maps the method name "getRouteUrl" to a direct call on the
 * extension.
 */
package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionOpt;

public interface PageRoutePoint extends Extension {

    /**
     * 这里主要是用于app给url做点加参处理，
     * 比如app要在每个h5页面的url上增加指定参数
     * @param page page
     * @param url 当前的url
     * @param createParams 创建参数
     * @return 构造好的url
     */
    String getRouteUrl(Page page, String url, CreateParams createParams);

    class Inner {

        @SuppressWarnings("unchecked")
        public static void setupMethodInvokeOptimizer() {
            // The arguments are cast by position: index 0 is the Page, 1 the url and 2 the
            // CreateParams. An argument of another type throws ClassCastException.
            ExtensionOpt.setupMethodInvokeOptimizer(PageRoutePoint.class, new ExtensionOpt.MethodInvokeOptimizer<PageRoutePoint>() {
                public Object doMethodInvoke(String methodName, PageRoutePoint extension, Object[] args) throws ExtensionOpt.MismatchMethodException {
                    switch(methodName) {
                        case "getRouteUrl":
                            return extension.getRouteUrl((com.alibaba.ariver.app.api.Page) args[0], (java.lang.String) args[1], (com.alibaba.ariver.engine.api.bridge.model.CreateParams) args[2]);
                        default:
                            throw new ExtensionOpt.MismatchMethodException(methodName + "@" + extension.getClass().getName());
                    }
                }
            });
        }

    }

}
