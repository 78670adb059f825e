package com.tellano.ui.origin;

/**
 * 快速登录: ChooseLoginStage under another name.
 */
public class FastLoginStage extends ChooseLoginStage {
}
