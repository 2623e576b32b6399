/*
 * ArrayList subclass that adds only a serialVersionUID, used as a typed list holder.
 */
package com.torreto.torreto.entity;

import java.util.ArrayList;

/**
 * 一页列表数据
 */
public class Group<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
