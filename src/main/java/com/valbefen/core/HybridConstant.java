/*
 * Shared string keys for intent extras, plus the names of the param and callback values.
 */
package com.valbefen.core;

public interface HybridConstant {

    String INTENT_EXTRA_KEY_TOPAGE = "intent_extra_key_topage";
    String INTENT_EXTRA_KEY_HASNAVGATION = "intent_extra_key_hasnavgation";          //是否显示标题栏
    String INTENT_EXTRA_KEY_ANIMATION = "intent_extra_key_animation";
    String GET_PARAM = "param";
    String GET_CALLBACK = "callback";
}
