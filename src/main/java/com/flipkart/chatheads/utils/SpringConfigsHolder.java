/*
 * Shared Rebound spring settings built from Origami tension and friction values, for not-dragging,
 * capturing and dragging.
 */
package com.flipkart.chatheads.utils;

import com.facebook.rebound.SpringConfig;

/**
 * Spring configurations
 */
public class SpringConfigsHolder {
    public static SpringConfig NOT_DRAGGING = SpringConfig.fromOrigamiTensionAndFriction(190, 20);
    public static SpringConfig CAPTURING = SpringConfig.fromOrigamiTensionAndFriction(200, 15);
    public static SpringConfig DRAGGING = SpringConfig.fromOrigamiTensionAndFriction(0, 1);
}
