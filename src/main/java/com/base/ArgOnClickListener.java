/*
 * A dialog button listener that carries one value, fixed at construction, for subclasses to read
 * with getArg in onClick.
 */
package com.base;

import android.content.DialogInterface;

/**
 * 携带一个参数的对话框按钮监听
 */
public abstract class ArgOnClickListener<T> implements DialogInterface.OnClickListener
{
	private T arg;

	public ArgOnClickListener(T arg)
	{
		this.arg = arg;
	}

	public T getArg()
	{
		return arg;
	}
}
