/*
 * The host activity implements this to record the BackHandledFragment that started most recently.
 */
package com.garvalio.baseframe.backpressed;

/**
 * 由Activity实现，记录当前处理返回键的Fragment
 */
public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
