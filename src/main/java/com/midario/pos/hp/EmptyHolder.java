/*
 * Public class with no fields, constructors or methods of its own.
 */
package com.midario.pos.hp;

public class EmptyHolder {
}
