/*
 * Declares an empty final class with no constants, fields or methods.
 */
package com.midario.pos.hp;

public final class AnimIds {
}
