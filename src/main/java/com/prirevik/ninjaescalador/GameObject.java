/*
 * Shared base state for game entities: a bounding rectangle allocated once per object, and an
 * active flag.
 */
package com.prirevik.ninjaescalador;

import android.graphics.RectF;

class GameObject {
    final RectF bounds = new RectF();
    boolean active = true;
}
