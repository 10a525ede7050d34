/*
 * One spawned hazard or pickup with kind, position, size and flags; the kind alone decides whether
 * it is collected or avoided.
 */
package com.prirevik.ninjaescalador;

class Obstacle extends GameObject {
    enum Type {
        LEFT_SPIKES,
        RIGHT_SPIKES,
        LEFT_BLOCK,
        RIGHT_BLOCK,
        CENTER_BLOCK,
        HORIZONTAL_TRAP,
        CRUSH_BLOCK,
        SHURIKEN,
        FIRE_JET,
        ELECTRIC_ORB,
        COIN,
        SHIELD,
        MAGNET,
        SLOW_TIME
    }

    final Type type;
    float y;
    float x;
    float size;
    boolean passed;
    boolean collected;
    boolean nearMissed;
    int value = 1;
    float spawnDistance;
    float speedX;
    float phase;

    Obstacle(Type type, float y, float size) {
        this.type = type;
        this.y = y;
        this.size = size;
    }

    /**
     * Only the four pickup kinds qualify, so any added type counts as a hazard unless it is listed
     * here.
     */
    boolean isCollectible() {
        return type == Type.COIN
            || type == Type.SHIELD
            || type == Type.MAGNET
            || type == Type.SLOW_TIME;
    }

    /**
     * Defined as the exact complement, so each type is exactly one of collectible or hazard.
     */
    boolean isHazard() {
        return !isCollectible();
    }
}
