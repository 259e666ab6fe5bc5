package com.lormeno.twintv.ui2.views.components;

/**
 * Where JoystickView.animateFling moves the circles: back to the rest point, or towards an edge.
 */
enum JoystickDirection {
    CENTER, UP, DOWN, LEFT, RIGHT
}
