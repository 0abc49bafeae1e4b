/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.zendania.db.data.base;

public abstract class AbstractRecord {
}
