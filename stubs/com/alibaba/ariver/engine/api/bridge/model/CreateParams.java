// Stand-in for the mini-app container's page creation parameters (not served); only named by the app's PageRoutePoint.
package com.alibaba.ariver.engine.api.bridge.model;

public class CreateParams {
}
