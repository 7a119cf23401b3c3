package com.galsaza.view.pagesdevconfig;

/**
 * The upgrade page opened when a speaker reports that its firmware must be updated: the upgrade
 * of lastDevice starts as soon as the page opens, as on DeviceNewUpgradeActivity.
 */
public class DeviceForceUpgradeActivity extends DeviceNewUpgradeActivity {
}
