/*
 * Transition kinds; ActivityUtil.toSimpleActivity overrides nothing for NONE.
 */
package com.valbefen.param;

/**
 * 转场动画
 */
public enum HybridParamAnimation {
    NONE, PUSH, POP, PRESENT
}
