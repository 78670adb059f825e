package com.tellano.ui.origin;

/**
 * 游客绑定二合一: BindEmailStage under another name.
 */
public class BindTwoEmailStage extends BindEmailStage {
}
