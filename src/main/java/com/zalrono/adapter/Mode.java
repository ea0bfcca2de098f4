/*
 * Selection modes DateAdapter reads: one day, or a begin-to-end span.
 */
package com.zalrono.adapter;

public enum Mode{
	single,
	range
}
