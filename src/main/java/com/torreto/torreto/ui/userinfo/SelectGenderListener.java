/*
 * Callback through which a gender picker reports the chosen gender code.
 */
package com.torreto.torreto.ui.userinfo;

/**
 * 性别选择的回调接口
 */
public interface SelectGenderListener {
    void selectGender(int type);
}
