/*
 * Common root that makes every entity Serializable.
 */
package jsy.xxtstart.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class Base implements Serializable {
	private static final long serialVersionUID = 1L;
}
