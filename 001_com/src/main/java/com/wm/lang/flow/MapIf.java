package com.wm.lang.flow;

/** A statement of a map step: a copy, set, delete, transformer or loop inside a map. */
public interface MapIf {
}
