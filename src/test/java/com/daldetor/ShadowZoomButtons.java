/*
 * Registered through the @Config on GuideTestCase, it gives three methods empty bodies, so
 * enabling or showing the zoom buttons changes nothing and throws nothing.
 */
package com.daldetor;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's zoom-buttons shadow builds no buttons, so osmdroid's map would fail enabling them:
 * the host shows none and takes the calls.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}
}
