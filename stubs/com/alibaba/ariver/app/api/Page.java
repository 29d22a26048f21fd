// Stand-in for the mini-app container's page type (not served); only named by the app's PageRoutePoint.
package com.alibaba.ariver.app.api;

public interface Page {
}
