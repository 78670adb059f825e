package com.tellano.ui.origin;

/**
 * UpgradeRemindingStage under another name, opened from the third-platform icons of the login
 * pages.
 */
public class SwichtRemindingStage extends UpgradeRemindingStage {
}
