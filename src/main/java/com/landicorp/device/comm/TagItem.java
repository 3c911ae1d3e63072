/*
 * Public class with no fields or methods.
 */
package com.landicorp.device.comm;

public class TagItem
{
}
